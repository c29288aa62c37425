// Stand-in for Firebase Auth's AuthCredential (not served here): a() is the credential's provider id.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String a();
}
