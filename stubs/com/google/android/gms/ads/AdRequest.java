// Stand-in for Mobile Ads' AdRequest (not served here): a request that loads nothing.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /** The request's settings. */
        public final Settings settings = new Settings();

        /** The request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }

    public static class Settings {
        /** Ids of test devices. */
        public final Set<String> testDevices = new HashSet<>();
    }
}
