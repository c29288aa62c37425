package auth.signin.internal;

import com.google.android.gms.common.internal.zzaa;

/**
 * Declares no members of its own; everything comes from zzaa.
 */
public final class SignInResultHolder extends zzaa<Object>
{
}
