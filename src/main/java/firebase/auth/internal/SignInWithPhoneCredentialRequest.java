/*
 * Carries one PhoneAuthCredential for a sign-in, set once in the constructor; the app, user and
 * callbacks come from AuthRequest.
 */
package firebase.auth.internal;

import com.google.firebase.auth.PhoneAuthCredential;

/**
 * Signs in with a phone credential.
 */
public final class SignInWithPhoneCredentialRequest extends AuthRequest {
    public final PhoneAuthCredential phoneCredential;

    public SignInWithPhoneCredentialRequest(PhoneAuthCredential phoneCredential) {
        this.phoneCredential = phoneCredential;
    }
}
