package firebase.auth.internal;

import c.d.b.b.d.a.b.b_2;
import c.d.b.b.g.k.e_2;

public final class RetrieveHintsTask extends CredentialsTask<b_2> {
    /**
     * The request is not kept; only the client reaches the base task.
     */
    public RetrieveHintsTask(e_2 apiClient, c.d.b.b.d.a.b.a_2 request) {
        super(apiClient);
    }
}
