package firebase.auth.internal;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class SaveCredentialTask extends CredentialsTask<Status> {
    public final Credential credential;

    public SaveCredentialTask(GoogleApiClient apiClient, Credential credential) {
        // The client reaches the base task; the credential is kept here.
        super(apiClient);
        this.credential = credential;
    }
}
