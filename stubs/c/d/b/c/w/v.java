// Stand-in for a Google library's string helper (not served here): returns its argument unchanged.
package c.d.b.c.w;

public final class v {
    private v() {
    }

    public static String f(String s) {
        return s;
    }
}
