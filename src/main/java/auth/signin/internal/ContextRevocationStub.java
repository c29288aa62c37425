/*
 * Concrete RevocationStub whose constructor ignores the Context; the superclass constructor still
 * attaches the descriptor.
 */
package auth.signin.internal;

import android.content.Context;

public final class ContextRevocationStub extends RevocationStub
{

    public ContextRevocationStub(Context context)
    {
    }
}
