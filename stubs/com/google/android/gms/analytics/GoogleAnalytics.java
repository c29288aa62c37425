// Stand-in for Google Analytics' entry point, GoogleAnalytics (not served here): hands out trackers that record nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** The services behind the analytics: the application context and the hit dispatcher. */
    public final Services services;
    /** Activity trackers told of activity starts and stops. */
    public final Set<Tracker.ActivityTracker> activityTrackers = new HashSet<>();
    /** Whether the activity callbacks are registered with the application. */
    public boolean callbacksRegistered;

    private GoogleAnalytics(Context context) {
        services = new Services(context);
    }

    /** The one instance for the application of the given context. */
    public static GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.services.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    /** A tracker for the given tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this);
    }

    public static class Services {
        public final Context context;
        private final HitDispatcher dispatcher = new HitDispatcher();

        Services(Context context) {
            this.context = context;
        }

        /** The hit dispatcher. */
        public HitDispatcher dispatcher() {
            return dispatcher;
        }
    }

    /** Activity callbacks: record nothing. */
    public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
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
