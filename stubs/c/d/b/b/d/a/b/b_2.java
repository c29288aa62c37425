// Stand-in for Google Play services' CredentialRequestResult (not served here).
package c.d.b.b.d.a.b;

import com.google.android.gms.common.api.Result;

public interface b_2 extends Result {
}
