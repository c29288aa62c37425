package firebase.auth.internal;

import com.google.firebase.auth.AuthCredential;

/**
 * Signs the user in with a credential of another provider.
 */
public final class UserCredentialRequest extends AuthRequest {
    public final AuthCredential credential;

    public UserCredentialRequest(AuthCredential credential) {
        this.credential = credential;
    }
}
