package firebase.auth.internal;

import c.d.b.b.g.k.e_2;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

public final class DeleteCredentialTask extends CredentialsTask<Status> {
    public DeleteCredentialTask(e_2 apiClient, Credential credential) {
        // The credential is not kept; only the client reaches the base task.
        super(apiClient);
    }
}
