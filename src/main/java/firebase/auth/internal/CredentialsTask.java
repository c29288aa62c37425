package firebase.auth.internal;

import c.d.b.b.g.k.e_2;
import c.d.b.b.g.k.j;

import com.google.android.gms.common.api.internal.zzm;

public abstract class CredentialsTask<R extends j> extends zzm<R, CredentialsApiClient> {
    public CredentialsTask(e_2 apiClient) {
        // Every subclass binds to this same api object; only the client varies.
        super(c.d.b.b.d.a.a_2.g, apiClient);
    }
}
