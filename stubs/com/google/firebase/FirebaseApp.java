// Stand-in for Firebase's app, FirebaseApp (not served here): the one app instance, its context and its components.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    /** The application context Firebase was handed (by FirebaseAnalytics.getInstance). */
    private Context context;
    /** The app's components. */
    public final Components components = new Components();

    private FirebaseApp() {
    }

    /** The one app instance. */
    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    /** Gives the one app instance the application context. */
    public static FirebaseApp initializeApp(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    /** Checks the app was not deleted: it never is. */
    public void checkNotDeleted() {
    }

    public class Components {
        /** The component of the given type: remote config (c.d.c.d0.q). */
        public <T> T get(Class<T> type) {
            if (type == c.d.c.d0.q.class) {
                return type.cast(new c.d.c.d0.q(context));
            }
            throw new IllegalArgumentException("No component " + type.getName());
        }
    }
}
