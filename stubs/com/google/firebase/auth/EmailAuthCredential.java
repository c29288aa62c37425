// Stand-in for Firebase Auth's email credential, EmailAuthCredential (not served here).
package com.google.firebase.auth;

public class EmailAuthCredential extends AuthCredential {
    @Override
    public String getProvider() {
        return "password";
    }
}
