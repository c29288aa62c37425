package firebase.auth.internal;

import java.util.List;

/**
 * A user as the auth client holds it; providers is null when not known.
 */
public final class InternalUser extends c.d.c.m.n {
    public List<String> providers;
}
