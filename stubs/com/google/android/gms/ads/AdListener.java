// Stand-in for Mobile Ads' AdListener (not served here): no ad is shown, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The ad was opened. */
    public void onAdOpened() {
    }
}
