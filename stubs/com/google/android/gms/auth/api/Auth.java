// Stand-in for Google Play services' Auth entry points (not served here): the credentials api and the client keys.
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

public final class Auth {
    /** Key of the credentials client. */
    public static final Api.zzf<Object> CREDENTIALS_CLIENT_KEY = new Api.zzf<>();
    /** Key of the sign-in client. */
    public static final Api.zzf<Object> SIGN_IN_CLIENT_KEY = new Api.zzf<>();
    /** The credentials api. */
    public static final Api<Object> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API", new Api.zza<>(), CREDENTIALS_CLIENT_KEY);

    private Auth() {
    }
}
