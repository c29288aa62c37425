// Stand-in for Mobile Ads' AdSize (not served here): a size nobody reads.
package com.google.android.gms.ads;

public class AdSize {
    /** The smart banner size. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
