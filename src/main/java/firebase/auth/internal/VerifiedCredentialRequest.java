package firebase.auth.internal;

import com.google.firebase.auth.UserProfileChangeRequest;

/**
 * Signs the user in with a verified credential.
 */
public final class VerifiedCredentialRequest extends AuthRequest {
    public final UserProfileChangeRequest userRequest;

    public VerifiedCredentialRequest(UserProfileChangeRequest userRequest) {
        this.userRequest = userRequest;
    }
}
