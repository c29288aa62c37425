/*
 * Carries the email address and the ActionCodeSettings for a password reset; both are fixed once
 * the request is built.
 */
package firebase.auth.internal;

import com.google.firebase.auth.ActionCodeSettings;

/**
 * Sends a password reset email.
 */
public final class SendPasswordResetEmailRequest extends AuthRequest {
    public final String email;
    public final ActionCodeSettings settings;

    public SendPasswordResetEmailRequest(String email, ActionCodeSettings settings) {
        this.email = email;
        this.settings = settings;
    }
}
