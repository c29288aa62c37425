package firebase.auth.internal;

import com.google.android.gms.internal.zzbck;

public final class PhoneAuthOptions extends zzbck {
    public final String phoneNumber;
    public final long timeout;
    public final boolean forceResend;

    /**
     * All three arguments are kept; instances hold the number, timeout and flag.
     */
    public PhoneAuthOptions(String phoneNumber, long timeout, boolean forceResend) {
        this.phoneNumber = phoneNumber;
        this.timeout = timeout;
        this.forceResend = forceResend;
    }
}
