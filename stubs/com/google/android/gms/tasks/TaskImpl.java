// Stand-in for Google Play services' task implementation (not served here): completed with a result or an exception.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

public class TaskImpl<T> extends Task<T> {
    /** The completion listeners, told once the task completes and tellListeners() is called. */
    public final Listeners listeners = new Listeners();
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T value) {
        result = value;
        complete = true;
        tellListeners();
    }

    public void setException(Exception e) {
        exception = e;
        complete = true;
        tellListeners();
    }

    @Override
    public boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public <R> Task<R> onSuccessTask(Function<? super T, Task<R>> continuation) {
        if (isSuccessful()) {
            return continuation.apply(result);
        }
        TaskImpl<R> next = new TaskImpl<>();
        if (complete) {
            next.setException(exception);
        }
        return next;
    }

    @Override
    public Task<T> addOnSuccessListener(Executor executor, Consumer<? super T> listener) {
        if (isSuccessful()) {
            executor.execute(() -> listener.accept(result));
        }
        return this;
    }

    /** The exception the task failed with, or null. */
    public Exception getException() {
        return exception;
    }

    /** Tells the queued listeners, if the task is complete. */
    public void tellListeners() {
        if (complete) {
            listeners.tell(this);
        }
    }

    public class Listeners {
        private final List<QueuedCompletionListener<T>> queue = new ArrayList<>();

        /** Queues a completion listener. */
        public void add(QueuedCompletionListener<T> listener) {
            queue.add(listener);
        }

        void tell(Task<T> task) {
            List<QueuedCompletionListener<T>> told = new ArrayList<>(queue);
            queue.clear();
            for (QueuedCompletionListener<T> listener : told) {
                listener.onComplete(task);
            }
        }
    }

    /** Drops an activity's listeners when the activity stops: the listeners here are told at once. */
    public static class ActivityListeners {
        public static ActivityListeners forActivity(Activity activity) {
            return new ActivityListeners();
        }

        /** Notes a listener to drop when the activity stops. */
        public void add(QueuedCompletionListener<?> listener) {
        }
    }
}
