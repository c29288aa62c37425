// Stand-in for Google Play services' OnCompleteListener (not served here): told when a task completes.
package c.d.b.b.r;

public interface c_2<T> {
    void a(h_2<T> task);
}
