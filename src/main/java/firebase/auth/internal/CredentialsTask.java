/*
 * Base for the credential tasks. Its constructor passes Auth.CREDENTIALS_API and the caller's
 * client to zzm, typed by result R and CredentialsApiClient.
 */
package firebase.auth.internal;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.zzm;

public abstract class CredentialsTask<R extends Result> extends zzm<R, CredentialsApiClient> {
    public CredentialsTask(GoogleApiClient apiClient) {
        super(Auth.CREDENTIALS_API, apiClient);
    }
}
