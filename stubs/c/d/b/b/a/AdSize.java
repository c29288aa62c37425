// Stand-in for Mobile Ads' AdSize (not served here): a size nobody reads.
package c.d.b.b.a;

public class AdSize {
    /** The smart banner size. */
    public static final AdSize i = new AdSize();

    private AdSize() {
    }
}
