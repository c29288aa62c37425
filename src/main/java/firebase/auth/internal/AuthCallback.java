package firebase.auth.internal;

/**
 * Told of a sign-in's outcome; a request keeps it and declares nothing of its own.
 */
public interface AuthCallback {
}
