// Stand-in for Firebase Auth's ActionCodeSettings (not served here).
package c.d.c.m;

public class a_2 {
}
