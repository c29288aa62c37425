// Stand-in for Google Play services' task executors (not served here): runs listeners at once.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    /** Runs listeners at once on the thread that completes the task (the tasks here complete on the caller's). */
    public static final Executor MAIN_THREAD = Runnable::run;

    private TaskExecutors() {
    }
}
