package firebase.auth.internal;

import com.google.firebase.auth.PhoneAuthCredential;

/**
 * Signs the user in with a phone credential.
 */
public final class UserPhoneCredentialRequest extends AuthRequest {
    public final PhoneAuthCredential phoneCredential;

    public UserPhoneCredentialRequest(PhoneAuthCredential phoneCredential) {
        this.phoneCredential = phoneCredential;
    }
}
