// Stand-in for Mobile Ads' InterstitialAd (not served here): loads nothing and shows no ad.
package c.d.b.b.a;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener: never called, no ad is shown. */
    public void a(AdListener listener) {
    }

    /** Loads an ad: none is loaded. */
    public void a(AdRequest request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void b() {
    }
}
