// Stand-in for Firebase Auth's AuthCredential (not served here): a() is the credential's provider id.
package c.d.c.m;

public abstract class b_2 {
    public abstract String a();
}
