package firebase.auth.internal;

import com.google.android.gms.common.api.Status;

public final class AuthErrors {
    /**
     * The exception a task fails with for the status code; its message names the code.
     */
    public static Exception toException(Status status) {
        int code = status.getStatusCode();
        // 17015: the user already has the credential's provider.
        if (code == 17015) {
            return new Exception("This credential's provider is already linked to the user (" + code + ")");
        }
        return new Exception("The auth request failed (" + code + ")");
    }
}
