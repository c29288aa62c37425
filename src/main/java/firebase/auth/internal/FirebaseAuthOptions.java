/*
 * Api options that hold no state; the constructor only passes the API key and a message to
 * zzbp.zzh.
 */
package firebase.auth.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.zzbp;

public final class FirebaseAuthOptions implements Api.ApiOptions.HasOptions {

    public FirebaseAuthOptions(String apiKey) {
        zzbp.zzh(apiKey, "A valid API key must be provided");
    }
}
