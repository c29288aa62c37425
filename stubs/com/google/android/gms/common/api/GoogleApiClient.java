// Stand-in for Google Play services' GoogleApiClient (not served here): the apis added to it with the client of
// each. Calls handed to it stay pending, as no server answers them.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.api.internal.zzcv;
import com.google.android.gms.common.api.internal.zzm;

import java.util.Map;

public class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Object> clients;

    /** A client of the given apis, each mapped to its connected client. */
    public GoogleApiClient(Context context, Map<Api<?>, Object> clients) {
        this.context = context;
        this.clients = clients;
    }

    public Context getContext() {
        return context;
    }

    /** Whether the api was added. */
    public boolean hasApi(Api<?> api) {
        return clients.containsKey(api);
    }

    /** The connected client of the key, or null. */
    @SuppressWarnings("unchecked")
    public <C> C getClient(Api.zzf<C> key) {
        for (Map.Entry<Api<?>, Object> entry : clients.entrySet()) {
            if (entry.getKey().key == key) {
                return (C) entry.getValue();
            }
        }
        return null;
    }

    /** Offers the listener a sign-in to wait for: there is none here. */
    public boolean maybeSignIn(zzcv listener) {
        return false;
    }

    /** Enqueues a call that reads. */
    public <R extends Result, T extends zzm<R, ?>> T enqueue(T call) {
        return call;
    }

    /** Enqueues a call that writes. */
    public <R extends Result, T extends zzm<R, ?>> T execute(T call) {
        return call;
    }
}
