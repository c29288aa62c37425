// Stand-in for Google Analytics' entry point, GoogleAnalytics (not served here): hands out trackers that record nothing.
package c.d.b.b.b;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class b_2 {
    private static b_2 instance;

    /** The services behind the analytics: the application context and the hit dispatcher. */
    public final Services d;
    /** Activity trackers told of activity starts and stops. */
    public final Set<h_2.a_2> g = new HashSet<>();
    /** Whether the activity callbacks are registered with the application. */
    public boolean h;

    private b_2(Context context) {
        d = new Services(context);
    }

    /** The one instance for the application of the given context. */
    public static b_2 a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.d.a != application) {
            instance = new b_2(application);
        }
        return instance;
    }

    /** A tracker for the given tracking id. */
    public h_2 a(String trackingId) {
        return new h_2(this);
    }

    public static class Services {
        public final Context a;
        private final c.d.b.b.k.j.e_2 dispatcher = new c.d.b.b.k.j.e_2();

        Services(Context context) {
            a = context;
        }

        /** The hit dispatcher. */
        public c.d.b.b.k.j.e_2 c() {
            return dispatcher;
        }
    }

    /** Activity callbacks: record nothing. */
    public class b_3 implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
