// Stand-in for Firebase's app, FirebaseApp (not served here): the one app instance, its context and its components.
package c.d.c;

import android.content.Context;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    /** The application context Firebase was handed (by FirebaseAnalytics.getInstance). */
    private Context context;
    /** The app's components. */
    public final Components d = new Components();

    private d_2() {
    }

    /** The one app instance. */
    public static d_2 g() {
        return INSTANCE;
    }

    /** Gives the one app instance the application context. */
    public static d_2 initialize(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    /** Checks the app was not deleted: it never is. */
    public void a() {
    }

    public class Components {
        /** The component of the given type: remote config (c.d.c.d0.q). */
        public <T> T a(Class<T> type) {
            if (type == c.d.c.d0.q.class) {
                return type.cast(new c.d.c.d0.q(context));
            }
            throw new IllegalArgumentException("No component " + type.getName());
        }
    }
}
