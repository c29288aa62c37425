/*
 * Abstract base that, when constructed, attaches itself as the local interface for the
 * IRevocationService descriptor.
 */
package auth.signin.internal;

import com.google.android.gms.internal.zzec;

public abstract class RevocationStub extends zzec
    implements RevocationInterface
{

    public RevocationStub()
    {
        attachInterface(this, "com.google.android.gms.auth.api.signin.internal.IRevocationService");
    }
}
