// Stand-in for Firebase remote config's fetch continuation (not served here): turns a fetch into a done task.
package c.d.c.d0;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;

import java.util.function.Function;

public final class f_2 {
    public static final Function<Object, Task<Void>> a = result -> {
        TaskImpl<Void> task = new TaskImpl<>();
        task.setResult(null);
        return task;
    };

    private f_2() {
    }
}
