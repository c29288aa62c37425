package firebase.auth.internal;

/**
 * Signs in with a phone credential.
 */
public final class SignInWithPhoneCredentialRequest extends AuthRequest {
    public final c.d.c.m.r phoneCredential;

    public SignInWithPhoneCredentialRequest(c.d.c.m.r phoneCredential) {
        this.phoneCredential = phoneCredential;
    }
}
