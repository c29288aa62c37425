// Stand-in for Google Play services' CredentialsApi (not served here).
package c.d.b.b.d.a.b;

public interface c_2 {
}
