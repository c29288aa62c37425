// Stand-in for Google Analytics' EventBuilder (not served here): an event hit's builder.
package c.d.b.b.b;

public class c_2 extends e_2<c_2> {
}
