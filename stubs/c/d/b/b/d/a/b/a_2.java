// Stand-in for Google Play services' CredentialRequest (not served here).
package c.d.b.b.d.a.b;

public class a_2 {
}
