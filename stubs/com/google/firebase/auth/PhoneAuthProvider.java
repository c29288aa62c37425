// Stand-in for Firebase Auth's PhoneAuthProvider (not served here): OnVerificationStateChangedCallbacks are the phone
// verification callbacks.
package com.google.firebase.auth;

public class PhoneAuthProvider {
    public abstract static class OnVerificationStateChangedCallbacks {
    }
}
