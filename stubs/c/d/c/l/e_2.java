// Stand-in for Firebase App Indexing's FirebaseUserActions (not served here): records no action.
package c.d.c.l;

public abstract class e_2 {
    public static e_2 a() {
        return new c.d.c.l.f.e_2();
    }
}
