package firebase.auth.internal;

/**
 * Told of a signed-in user's request outcome; it serves as both delegate and user callback.
 */
public interface UserAuthCallback {
}
