package firebase.auth.internal;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class RetrieveHintsTask extends CredentialsTask<CredentialRequestResult> {
    public final CredentialRequest request;

    /**
     * The client reaches the base task; the request is kept here.
     */
    public RetrieveHintsTask(GoogleApiClient apiClient, CredentialRequest request) {
        super(apiClient);
        this.request = request;
    }
}
