// Stand-in for Google Play services' api call (not served here): a pending result bound to an api and a client.
package com.google.android.gms.common.api.internal;

import c.d.b.b.g.k.a_2;
import c.d.b.b.g.k.e_2;
import c.d.b.b.g.k.g_2;
import c.d.b.b.g.k.j;

public abstract class zzm<R extends j, A> extends g_2<R> {
    public zzm(a_2<?> api, e_2 apiClient) {
    }
}
