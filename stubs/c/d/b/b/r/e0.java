// Stand-in for Google Play services' task implementation (not served here): completed with a result or an exception.
package c.d.b.b.r;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

public class e0<T> extends h_2<T> {
    /** The completion listeners, told once the task completes and f() is called. */
    public final Listeners b_4 = new Listeners();
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T value) {
        result = value;
        complete = true;
        f();
    }

    public void setException(Exception e) {
        exception = e;
        complete = true;
        f();
    }

    @Override
    public boolean d() {
        return complete && exception == null;
    }

    @Override
    public <R> h_2<R> a(Function<? super T, h_2<R>> continuation) {
        if (d()) {
            return continuation.apply(result);
        }
        e0<R> next = new e0<>();
        if (complete) {
            next.setException(exception);
        }
        return next;
    }

    @Override
    public h_2<T> a(Executor executor, Consumer<? super T> listener) {
        if (d()) {
            executor.execute(() -> listener.accept(result));
        }
        return this;
    }

    /** The exception the task failed with, or null. */
    public Exception getException() {
        return exception;
    }

    /** Tells the queued listeners, if the task is complete. */
    public void f() {
        if (complete) {
            b_4.tell(this);
        }
    }

    public class Listeners {
        private final List<t<T>> queue = new ArrayList<>();

        /** Queues a completion listener. */
        public void a(t<T> listener) {
            queue.add(listener);
        }

        void tell(h_2<T> task) {
            List<t<T>> told = new ArrayList<>(queue);
            queue.clear();
            for (t<T> listener : told) {
                listener.a(task);
            }
        }
    }

    /** Drops an activity's listeners when the activity stops: the listeners here are told at once. */
    public static class a_2 {
        public static a_2 a(Activity activity) {
            return new a_2();
        }

        /** Notes a listener to drop when the activity stops. */
        public void a(t<?> listener) {
        }
    }
}
