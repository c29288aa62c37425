// Stand-in for Google Play services' GoogleApi (not served here): the base of an api's client. Calls submitted to it
// are kept in calls and answered with tasks that no server completes.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;

import com.google.firebase.zzb;

import java.util.ArrayList;
import java.util.List;

public class GoogleApi<O> {
    /** The calls submitted, in order. */
    public final List<Object> calls = new ArrayList<>();

    public GoogleApi(Context context, Api<O> api, O options, zzb exceptionMapper) {
    }

    /** Submits a call that reads. */
    public final <T> Task<T> doRead(Object call) {
        calls.add(call);
        return new TaskImpl<>();
    }

    /** Submits a call that writes. */
    public final <T> Task<T> doWrite(Object call) {
        calls.add(call);
        return new TaskImpl<>();
    }
}
