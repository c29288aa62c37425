// Stand-in for Google Play services' GoogleSignInApi (not served here).
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInApi {
}
