// Stand-in for Mobile Ads' banner AdView (not served here): a plain, empty View that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: none is loaded. */
    public void loadAd(AdRequest request) {
    }

    /** Sets the listener: never called, no ad is shown. */
    public void setAdListener(AdListener listener) {
    }
}
