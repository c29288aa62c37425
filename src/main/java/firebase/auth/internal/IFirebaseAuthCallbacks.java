/*
 * IInterface with no methods, implemented by FirebaseAuthCallbacksStub.
 */
package firebase.auth.internal;

import android.os.IInterface;

public interface IFirebaseAuthCallbacks extends IInterface {
}
