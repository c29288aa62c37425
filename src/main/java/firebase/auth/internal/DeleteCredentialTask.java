package firebase.auth.internal;

import c.d.b.b.g.k.e_2;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

public final class DeleteCredentialTask extends CredentialsTask<Status> {
    public final Credential credential;

    public DeleteCredentialTask(e_2 apiClient, Credential credential) {
        // The client reaches the base task; the credential is kept here.
        super(apiClient);
        this.credential = credential;
    }
}
