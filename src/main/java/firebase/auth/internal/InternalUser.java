package firebase.auth.internal;

import com.google.firebase.auth.FirebaseUser;

import java.util.List;

/**
 * A user as the auth client holds it; providers is null when not known.
 */
public final class InternalUser extends FirebaseUser {
    public List<String> providers;
}
