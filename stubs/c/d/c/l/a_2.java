// Stand-in for Firebase App Indexing's Action (not served here): an action nobody reads.
package c.d.c.l;

public interface a_2 {
}
