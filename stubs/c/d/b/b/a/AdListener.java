// Stand-in for Mobile Ads' AdListener (not served here): no ad is shown, so it is never called.
package c.d.b.b.a;

public abstract class AdListener {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad was opened. */
    public void c() {
    }
}
