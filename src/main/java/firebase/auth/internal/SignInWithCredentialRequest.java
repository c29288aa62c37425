package firebase.auth.internal;

/**
 * Signs in with a credential.
 */
public final class SignInWithCredentialRequest extends AuthRequest {
    public final c.d.c.m.b_2 credential;

    public SignInWithCredentialRequest(c.d.c.m.b_2 credential) {
        this.credential = credential;
    }
}
