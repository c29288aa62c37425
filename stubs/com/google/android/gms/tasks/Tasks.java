// Stand-in for Google Play services' Tasks (not served here): makes tasks that are already complete.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    /** A task failed with the exception. */
    public static <T> Task<T> forException(Exception exception) {
        TaskImpl<T> task = new TaskImpl<>();
        task.setException(exception);
        return task;
    }
}
