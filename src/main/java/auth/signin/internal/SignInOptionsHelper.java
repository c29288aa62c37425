package auth.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInOptionsHelper
    implements c.d.b.b.d.a.c.a_2
{

    /**
     * throw null raises NullPointerException when the lookup yields null; otherwise this always
     * returns null.
     */
    public static GoogleSignInOptions optionsFrom(c.d.b.b.g.k.e_2 client)
    {
        if ((SignInResultHolder)(Object)client.zza(c.d.b.b.d.a.a_2.c_4) == null)
        {
            throw null;
        }
        return null;
    }

    public SignInOptionsHelper()
    {
    }
}
