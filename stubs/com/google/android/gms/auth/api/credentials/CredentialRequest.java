// Stand-in for Google Play services' CredentialRequest (not served here).
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {
}
