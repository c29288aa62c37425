/*
 * Carries one credential for a sign-in, fixed at construction; the shared context comes from the
 * AuthRequest setters.
 */
package firebase.auth.internal;

import com.google.firebase.auth.AuthCredential;

/**
 * Signs in with a credential.
 */
public final class SignInWithCredentialRequest extends AuthRequest {
    public final AuthCredential credential;

    public SignInWithCredentialRequest(AuthCredential credential) {
        this.credential = credential;
    }
}
