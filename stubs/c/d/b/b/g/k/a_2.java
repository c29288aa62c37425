// Stand-in for Google Play services' Api (not served here): an api's name, client builder and client key.
package c.d.b.b.g.k;

import com.google.android.gms.common.api.Api;

public final class a_2<O> {
    final Api.zzf<?> key;

    public <C> a_2(String name, Api.zza<C, O> clientBuilder, Api.zzf<C> key) {
        this.key = key;
    }

    /** An api's options. */
    public interface d_2 {
        /** Options that an api must be given. */
        interface c_2 extends d_2 {
        }
    }
}
