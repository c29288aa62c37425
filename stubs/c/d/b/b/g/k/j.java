// Stand-in for Google Play services' Result (not served here): what a pending result yields.
package c.d.b.b.g.k;

public interface j {
}
