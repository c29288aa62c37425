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
        /** The component of the given type: remote config (com.google.firebase.remoteconfig.RemoteConfigComponent). */
        public <T> T get(Class<T> type) {
            if (type == com.google.firebase.remoteconfig.RemoteConfigComponent.class) {
                return type.cast(new com.google.firebase.remoteconfig.RemoteConfigComponent(context));
            }
            throw new IllegalArgumentException("No component " + type.getName());
        }
    }
}
