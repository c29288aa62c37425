// Stand-in for Firebase's remote config component (not served here): makes the remote config of a namespace.
package c.d.c.d0;

import android.content.Context;

public class q {
    private final Context context;

    public q(Context context) {
        this.context = context;
    }

    /** The remote config of the given namespace. */
    public g_2 a(String namespace) {
        return new g_2(context);
    }
}
