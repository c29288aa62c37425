// Stand-in for Google Play services' Task (not served here): the result of work, done or not.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class Task<T> {
    /** Whether the task completed with a result. */
    public abstract boolean isSuccessful();

    /** A task for the continuation of this one's result, once this one succeeds. */
    public abstract <R> Task<R> onSuccessTask(Function<? super T, Task<R>> continuation);

    /** Runs the listener on the executor with the result, once the task succeeds. */
    public abstract Task<T> addOnSuccessListener(Executor executor, Consumer<? super T> listener);
}
