// Stand-in for Firebase Auth's FirebaseUser (not served here).
package c.d.c.m;

public abstract class n {
}
