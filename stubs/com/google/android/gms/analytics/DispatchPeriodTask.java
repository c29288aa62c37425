// Stand-in for Google Analytics' task that sets the dispatch period (not served here): does nothing.
package com.google.android.gms.analytics;

public class DispatchPeriodTask implements Runnable {
    public DispatchPeriodTask(HitDispatcher dispatcher, int periodSeconds) {
    }

    @Override
    public void run() {
    }
}
