// Stand-in for Google Play services' queued completion listener (not served here): an OnCompleteListener with its executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public class QueuedCompletionListener<T> {
    private final Executor executor;
    private final OnCompleteListener<T> listener;

    public QueuedCompletionListener(Executor executor, OnCompleteListener<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /** Tells the listener on its executor that the task completed. */
    public void onComplete(Task<T> task) {
        executor.execute(() -> listener.onComplete(task));
    }
}
