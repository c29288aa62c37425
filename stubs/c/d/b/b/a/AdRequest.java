// Stand-in for Mobile Ads' AdRequest (not served here): a request that loads nothing.
package c.d.b.b.a;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /** The request's settings. */
        public final Settings a = new Settings();

        /** The request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }

    public static class Settings {
        /** Ids of test devices. */
        public final Set<String> d = new HashSet<>();
    }
}
