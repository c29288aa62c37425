package firebase.auth.internal;

/**
 * Signs the user in with an email credential.
 */
public final class UserEmailCredentialRequest extends AuthRequest {
    public final c.d.c.m.d_2 emailCredential;

    public UserEmailCredentialRequest(c.d.c.m.d_2 emailCredential) {
        this.emailCredential = emailCredential;
    }
}
