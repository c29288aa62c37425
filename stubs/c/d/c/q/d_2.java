// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): refers to nothing.
package c.d.c.q;

public class d_2 {
    public d_2(Object connection, c.d.c.q.q.k path) {
    }
}
