package firebase.auth.internal;

/**
 * Signs the user in with a verified credential.
 */
public final class VerifiedCredentialRequest extends AuthRequest {
    public final c.d.c.m.w userRequest;

    public VerifiedCredentialRequest(c.d.c.m.w userRequest) {
        this.userRequest = userRequest;
    }
}
