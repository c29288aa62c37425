// Stand-in for Google Play services' GoogleSignInApi (not served here).
package c.d.b.b.d.a.c;

public interface a_2 {
}
