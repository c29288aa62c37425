// Stand-in for Firebase Auth's SignInMethodQueryResult (not served here).
package c.d.c.m;

public interface t {
}
