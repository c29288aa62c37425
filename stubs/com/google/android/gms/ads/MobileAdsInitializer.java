// Stand-in for the Mobile Ads initialiser (not served here): initialises nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAdsInitializer {
    private static final MobileAdsInitializer INSTANCE = new MobileAdsInitializer();

    public static MobileAdsInitializer getInstance() {
        return INSTANCE;
    }

    /** Initialises ads for the app id: nothing to do, no ad is served. */
    public void initialize(Context context, String appId, Object settings) {
    }
}
