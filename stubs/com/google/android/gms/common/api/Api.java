// Stand-in for Google Play services' Api (not served here): an api's name, client builder and client key; the
// client builder and client key types; an api's options types.
package com.google.android.gms.common.api;

public final class Api<O> {
    final Api.zzf<?> key;

    public <C> Api(String name, Api.zza<C, O> clientBuilder, Api.zzf<C> key) {
        this.key = key;
    }

    /** Builds an api's client; the stand-in builds none. */
    public static class zza<C, O> {
    }

    /** Names the client of an api. */
    public static final class zzf<C> {
    }

    /** An api's options. */
    public interface ApiOptions {
        /** Options that an api must be given. */
        interface HasOptions extends ApiOptions {
        }
    }
}
