// Stand-in for the Mobile Ads initialiser (not served here): initialises nothing.
package c.d.b.b.k.a;

import android.content.Context;

public class ad2 {
    private static final ad2 INSTANCE = new ad2();

    public static ad2 b() {
        return INSTANCE;
    }

    /** Initialises ads for the app id: nothing to do, no ad is served. */
    public void a(Context context, String appId, Object settings) {
    }
}
