package firebase.auth.internal;

import com.google.android.gms.internal.zzbck;

public final class PhoneAuthOptions extends zzbck {
    /**
     * All three arguments are dropped; instances hold no number, timeout or flag.
     */
    public PhoneAuthOptions(String phoneNumber, long timeout, boolean forceResend) {
    }
}
