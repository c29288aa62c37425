// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served here): no database behind it.
package c.d.c.q;

public class f_2 {
    private static final f_2 INSTANCE = new f_2();

    /** The connection to the database: none. */
    public Object c_4;

    public static f_2 b() {
        return INSTANCE;
    }

    /** Opens the connection: there is none. */
    public void a() {
    }
}
