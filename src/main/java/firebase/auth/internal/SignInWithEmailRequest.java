package firebase.auth.internal;

/**
 * Signs in with an email and password.
 */
public final class SignInWithEmailRequest extends AuthRequest {
    public final String email;
    public final String password;

    public SignInWithEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
