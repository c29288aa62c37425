/*
 * Holds the static Api descriptor that FirebaseAuthClient passes to its GoogleApi superclass. The
 * descriptor is built once at class load from a FirebaseAuthClientBuilder and defaultClient, and
 * createClient is a factory for clients.
 */
package firebase.auth.internal;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class FirebaseAuthApi {
    public static final Api<FirebaseAuthOptions> api;
    public static final Api.zza<Object, FirebaseAuthOptions> clientBuilder;
    public static Api.zzf<Object> defaultClient = new Api.zzf();

    static {
        Api.zza<Object, FirebaseAuthOptions> builder = new FirebaseAuthClientBuilder();
        clientBuilder = builder;
        // Static initialisers run in text order, so defaultClient is already set here; moving this
        // block above its declaration would pass null.
        api = new Api<>("InternalFirebaseAuth.FIREBASE_AUTH_API", builder, defaultClient);
    }

    public static FirebaseAuthClient createClient(Context context, FirebaseAuthOptions options) {
        return new FirebaseAuthClient(context, options);
    }
}
