// Stand-in for Google Analytics' Tracker (not served here): takes hits and settings, records and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    /** Whether advertising id collection is on. */
    public boolean advertisingIdCollection;
    /** The activity tracker of this tracker. */
    public final ActivityTracker activityTracker = new ActivityTracker();

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    /** Turns exception reporting on or off: nothing is reported. */
    public void enableExceptionReporting(boolean enabled) {
    }

    /** Sets a parameter for later hits: nothing is kept. */
    public void set(String key, String value) {
    }

    /** Sends a hit built by HitBuilders: nothing is sent. */
    public void send(Map<String, String> hit) {
    }

    /** Tracks activity starts and stops for its tracker. */
    public class ActivityTracker {
        /** Whether activities are tracked automatically. */
        public boolean autoActivityTracking;

        /** The analytics instance of the tracker. */
        public GoogleAnalytics analytics() {
            return analytics;
        }
    }
}
