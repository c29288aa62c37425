// Stand-in for Firebase Realtime Database's Path (not served here): the root path only.
package c.d.c.q.q;

public class k {
    /** The empty path (the root). */
    public static final k f = new k();

    private k() {
    }
}
