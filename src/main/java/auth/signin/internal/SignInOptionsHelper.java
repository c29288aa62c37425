package auth.signin.internal;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

public final class SignInOptionsHelper
    implements GoogleSignInApi
{

    /**
     * throw null raises NullPointerException when the lookup yields null; otherwise this returns
     * the options the looked-up sign-in client holds.
     */
    public static GoogleSignInOptions optionsFrom(GoogleApiClient client)
    {
        SignInResultHolder holder = (SignInResultHolder)client.getClient(Auth.SIGN_IN_CLIENT_KEY);
        if (holder == null)
        {
            throw null;
        }
        return holder.options;
    }

    public SignInOptionsHelper()
    {
    }
}
