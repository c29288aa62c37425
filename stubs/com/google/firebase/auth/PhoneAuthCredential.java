// Stand-in for Firebase Auth's phone credential, PhoneAuthCredential (not served here).
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    @Override
    public String getProvider() {
        return "phone";
    }
}
