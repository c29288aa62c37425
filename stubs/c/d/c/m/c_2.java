// Stand-in for Firebase Auth's AuthResult (not served here).
package c.d.c.m;

public interface c_2 {
}
