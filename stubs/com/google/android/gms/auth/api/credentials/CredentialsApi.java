// Stand-in for Google Play services' CredentialsApi (not served here).
package com.google.android.gms.auth.api.credentials;

public interface CredentialsApi {
}
