// Stand-in for Google Play services' task executors (not served here): runs listeners at once.
package c.d.b.b.r;

import java.util.concurrent.Executor;

public final class j {
    /** Runs listeners at once on the thread that completes the task (the tasks here complete on the caller's). */
    public static final Executor a = Runnable::run;

    private j() {
    }
}
