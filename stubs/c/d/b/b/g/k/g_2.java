// Stand-in for Google Play services' PendingResult (not served here): a result still to come.
package c.d.b.b.g.k;

public abstract class g_2<R> {
}
