package firebase.auth.internal;

import com.google.firebase.auth.EmailAuthCredential;

/**
 * Signs the user in with an email credential.
 */
public final class UserEmailCredentialRequest extends AuthRequest {
    public final EmailAuthCredential emailCredential;

    public UserEmailCredentialRequest(EmailAuthCredential emailCredential) {
        this.emailCredential = emailCredential;
    }
}
