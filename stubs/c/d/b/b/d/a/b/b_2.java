// Stand-in for Google Play services' CredentialRequestResult (not served here).
package c.d.b.b.d.a.b;

import c.d.b.b.g.k.j;

public interface b_2 extends j {
}
