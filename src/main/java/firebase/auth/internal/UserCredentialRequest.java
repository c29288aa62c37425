package firebase.auth.internal;

/**
 * Signs the user in with a credential of another provider.
 */
public final class UserCredentialRequest extends AuthRequest {
    public final c.d.c.m.b_2 credential;

    public UserCredentialRequest(c.d.c.m.b_2 credential) {
        this.credential = credential;
    }
}
