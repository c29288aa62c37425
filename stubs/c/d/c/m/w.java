// Stand-in for a Firebase Auth user request (not served here).
package c.d.c.m;

public class w {
}
