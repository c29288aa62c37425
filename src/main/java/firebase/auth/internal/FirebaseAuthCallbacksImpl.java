/*
 * Concrete FirebaseAuthCallbacksStub built from an AuthRequest and AuthConstants; the superclass
 * constructor calls attachInterface.
 */
package firebase.auth.internal;

public final class FirebaseAuthCallbacksImpl extends FirebaseAuthCallbacksStub {
    public FirebaseAuthCallbacksImpl(AuthRequest request, AuthConstants constants) {
    }
}
