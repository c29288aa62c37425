package firebase.auth.internal;

/**
 * Asks which sign-in methods an email has.
 */
public final class FetchSignInMethodsRequest extends AuthRequest {
    public final String email;

    public FetchSignInMethodsRequest(String email) {
        this.email = email;
    }
}
