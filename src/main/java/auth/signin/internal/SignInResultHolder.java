package auth.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.internal.zzaa;

/**
 * Holds the sign-in options; everything else comes from zzaa.
 */
public final class SignInResultHolder extends zzaa<Object>
{
    public GoogleSignInOptions options;
}
