/*
 * Empty Api.zza subclass that FirebaseAuthApi passes when building its Api.
 */
package firebase.auth.internal;

import com.google.android.gms.common.api.Api;

public final class FirebaseAuthClientBuilder extends Api.zza<Object, FirebaseAuthOptions> {
}
