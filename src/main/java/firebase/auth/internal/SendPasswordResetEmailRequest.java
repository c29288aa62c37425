package firebase.auth.internal;

/**
 * Sends a password reset email.
 */
public final class SendPasswordResetEmailRequest extends AuthRequest {
    public final String email;
    public final c.d.c.m.a_2 settings;

    public SendPasswordResetEmailRequest(String email, c.d.c.m.a_2 settings) {
        this.email = email;
        this.settings = settings;
    }
}
