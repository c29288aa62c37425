package firebase.auth.internal;

import c.d.b.b.g.k.a_2;

import com.google.android.gms.common.internal.zzbp;

public final class FirebaseAuthOptions implements a_2.d_2.c_2 {

    public FirebaseAuthOptions(String apiKey) {
        // The key is checked with this message and then dropped, not stored.
        zzbp.zzh(apiKey, "A valid API key must be provided");
    }
}
