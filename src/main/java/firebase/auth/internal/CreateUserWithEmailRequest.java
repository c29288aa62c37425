package firebase.auth.internal;

/**
 * Creates a user with an email and password.
 */
public final class CreateUserWithEmailRequest extends AuthRequest {
    public final String email;
    public final String password;

    public CreateUserWithEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
