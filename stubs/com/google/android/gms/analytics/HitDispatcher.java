// Stand-in for Google Analytics' hit dispatcher (not served here): keeps, schedules and sends nothing.
package com.google.android.gms.analytics;

public class HitDispatcher {
    /** Checks the calling thread: nothing to check. */
    public void checkThread() {
    }

    /** Logs a setting: nothing is logged. */
    public void logSetting(String message, Object value) {
    }

    /** The scheduler the dispatcher's work runs on: the dispatcher itself. */
    public HitDispatcher scheduler() {
        return this;
    }

    /** Schedules work: none is run, as no hits are kept. */
    public void schedule(Runnable work) {
    }
}
