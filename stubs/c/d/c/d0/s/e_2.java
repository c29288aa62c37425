// Stand-in for Firebase remote config's store of a values container (not served here): keeps it in memory.
package c.d.c.d0.s;

import c.d.b.b.r.e0;
import c.d.b.b.r.h_2;

public class e_2 {
    private f_2 container;

    /** Keeps the container. */
    public void b(f_2 values) {
        container = values;
    }

    /** Keeps the container (in memory, toDisk or not); the task completes at once with it. */
    public h_2<f_2> a(f_2 values, boolean toDisk) {
        container = values;
        e0<f_2> task = new e0<>();
        task.setResult(values);
        return task;
    }

    /** The container kept, or null. */
    public f_2 c() {
        return container;
    }
}
