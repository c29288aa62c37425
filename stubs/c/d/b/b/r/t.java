// Stand-in for Google Play services' queued completion listener (not served here): a c_2 with its executor.
package c.d.b.b.r;

import java.util.concurrent.Executor;

public class t<T> {
    private final Executor executor;
    private final c_2<T> listener;

    public t(Executor executor, c_2<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /** Tells the listener on its executor that the task completed. */
    public void a(h_2<T> task) {
        executor.execute(() -> listener.a(task));
    }
}
