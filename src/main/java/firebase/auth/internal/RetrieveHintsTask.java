package firebase.auth.internal;

import c.d.b.b.d.a.b.b_2;

import com.google.android.gms.common.api.GoogleApiClient;

public final class RetrieveHintsTask extends CredentialsTask<b_2> {
    public final c.d.b.b.d.a.b.a_2 request;

    /**
     * The client reaches the base task; the request is kept here.
     */
    public RetrieveHintsTask(GoogleApiClient apiClient, c.d.b.b.d.a.b.a_2 request) {
        super(apiClient);
        this.request = request;
    }
}
