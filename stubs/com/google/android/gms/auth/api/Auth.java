// Stand-in for Google Play services' Auth entry points (not served here): the credentials api and the client keys.
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

public final class Auth {
    /** Key of the credentials client. */
    public static final Api.zzf<Object> a = new Api.zzf<>();
    /** Key of the sign-in client. */
    public static final Api.zzf<Object> c_4 = new Api.zzf<>();
    /** The credentials api. */
    public static final Api<Object> g = new Api<>("Auth.CREDENTIALS_API", new Api.zza<>(), a);

    private Auth() {
    }
}
