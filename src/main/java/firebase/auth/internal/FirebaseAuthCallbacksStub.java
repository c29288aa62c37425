/*
 * Base for callback binders: the constructor calls attachInterface with itself and the
 * IFirebaseAuthCallbacks descriptor string.
 */
package firebase.auth.internal;

import com.google.android.gms.internal.zzec;

public abstract class FirebaseAuthCallbacksStub extends zzec implements IFirebaseAuthCallbacks {
    public FirebaseAuthCallbacksStub() {
        attachInterface(this, "com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
    }
}
