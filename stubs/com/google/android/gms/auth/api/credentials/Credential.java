// Stand-in for Google Play services' Credential (not served here).
package com.google.android.gms.auth.api.credentials;

public class Credential {
}
