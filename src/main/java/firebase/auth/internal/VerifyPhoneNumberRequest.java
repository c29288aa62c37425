package firebase.auth.internal;

/**
 * Verifies a phone number; results reach the verification callbacks.
 */
public final class VerifyPhoneNumberRequest extends AuthRequest {
    public final PhoneAuthOptions options;

    public VerifyPhoneNumberRequest(PhoneAuthOptions options) {
        this.options = options;
    }
}
