package firebase.auth.internal;

/**
 * Signs the user in with a phone credential.
 */
public final class UserPhoneCredentialRequest extends AuthRequest {
    public final c.d.c.m.r phoneCredential;

    public UserPhoneCredentialRequest(c.d.c.m.r phoneCredential) {
        this.phoneCredential = phoneCredential;
    }
}
