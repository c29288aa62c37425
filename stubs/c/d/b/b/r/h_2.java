// Stand-in for Google Play services' Task (not served here): the result of work, done or not.
package c.d.b.b.r;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class h_2<T> {
    /** Whether the task completed with a result. */
    public abstract boolean d();

    /** A task for the continuation of this one's result, once this one succeeds. */
    public abstract <R> h_2<R> a(Function<? super T, h_2<R>> continuation);

    /** Runs the listener on the executor with the result, once the task succeeds. */
    public abstract h_2<T> a(Executor executor, Consumer<? super T> listener);
}
