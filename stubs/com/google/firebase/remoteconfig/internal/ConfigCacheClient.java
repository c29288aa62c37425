// Stand-in for Firebase remote config's store of a values container (not served here): keeps it in memory.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;

public class ConfigCacheClient {
    private ConfigContainer container;

    /** Keeps the container. */
    public void putWithoutWaitingForDiskWrite(ConfigContainer values) {
        container = values;
    }

    /** Keeps the container (in memory, toDisk or not); the task completes at once with it. */
    public Task<ConfigContainer> put(ConfigContainer values, boolean toDisk) {
        container = values;
        TaskImpl<ConfigContainer> task = new TaskImpl<>();
        task.setResult(values);
        return task;
    }

    /** The container kept, or null. */
    public ConfigContainer getBlocking() {
        return container;
    }
}
