// Stand-in for Firebase Auth's PhoneAuthProvider (not served here): b_2 are the phone verification callbacks.
package c.d.c.m;

public class s {
    public abstract static class b_2 {
    }
}
