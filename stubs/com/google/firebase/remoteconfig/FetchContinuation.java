// Stand-in for Firebase remote config's fetch continuation (not served here): turns a fetch into a done task.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;

import java.util.function.Function;

public final class FetchContinuation {
    public static final Function<Object, Task<Void>> TO_VOID = result -> {
        TaskImpl<Void> task = new TaskImpl<>();
        task.setResult(null);
        return task;
    };

    private FetchContinuation() {
    }
}
