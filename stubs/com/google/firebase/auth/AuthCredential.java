// Stand-in for Firebase Auth's AuthCredential (not served here): getProvider() is the credential's provider id.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();
}
