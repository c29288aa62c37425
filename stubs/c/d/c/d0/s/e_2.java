// Stand-in for Firebase remote config's store of a values container (not served here): keeps it in memory.
package c.d.c.d0.s;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;

public class e_2 {
    private f_2 container;

    /** Keeps the container. */
    public void b(f_2 values) {
        container = values;
    }

    /** Keeps the container (in memory, toDisk or not); the task completes at once with it. */
    public Task<f_2> a(f_2 values, boolean toDisk) {
        container = values;
        TaskImpl<f_2> task = new TaskImpl<>();
        task.setResult(values);
        return task;
    }

    /** The container kept, or null. */
    public f_2 c() {
        return container;
    }
}
