// Stand-in for Google Analytics' ScreenViewBuilder (not served here): a screen view hit's builder.
package c.d.b.b.b;

public class f_2 extends e_2<f_2> {
}
