// Stand-in for Google Play services' Api types (not served here): an api's client builder and client key.
package com.google.android.gms.common.api;

public final class Api {
    private Api() {
    }

    /** Builds an api's client; the stand-in builds none. */
    public static class zza<C, O> {
    }

    /** Names the client of an api. */
    public static final class zzf<C> {
    }
}
