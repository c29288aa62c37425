/*
 * Holds one mutable string, set in the constructor to the value returned by zzbp.zzgg.
 */
package firebase.auth.internal;

import com.google.android.gms.common.internal.zzbp;

public final class ValidatedString {
    public String value;

    public ValidatedString(String value) {
        this.value = zzbp.zzgg(value);
    }
}
