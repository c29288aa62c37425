/*
 * Unchecked exception that only wraps a cause by passing it to RuntimeException.
 */
package firebase.auth.internal;

public final class AuthWrapperException extends RuntimeException {
    public AuthWrapperException(Throwable cause) {
        super(cause);
    }
}
