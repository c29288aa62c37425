/*
 * Empty final subclass of zzaa<Object>; CredentialsApiImpl casts the client under
 * CREDENTIALS_CLIENT_KEY to it.
 */
package firebase.auth.internal;

import com.google.android.gms.common.internal.zzaa;

public final class CredentialsApiClient extends zzaa<Object> {
}
