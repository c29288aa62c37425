package firebase.auth.internal;

import c.d.b.b.d.a.b.b_2;
import c.d.b.b.g.k.e_2;

public final class RetrieveHintsTask extends CredentialsTask<b_2> {
    public final c.d.b.b.d.a.b.a_2 request;

    /**
     * The client reaches the base task; the request is kept here.
     */
    public RetrieveHintsTask(e_2 apiClient, c.d.b.b.d.a.b.a_2 request) {
        super(apiClient);
        this.request = request;
    }
}
