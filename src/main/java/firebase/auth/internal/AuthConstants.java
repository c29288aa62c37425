/*
 * Declares an empty final class that FirebaseAuthCallbacksImpl takes as a constructor parameter.
 */
package firebase.auth.internal;

public final class AuthConstants {
}
