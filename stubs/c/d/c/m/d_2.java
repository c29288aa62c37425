// Stand-in for Firebase Auth's email credential (not served here).
package c.d.c.m;

public class d_2 extends b_2 {
    @Override
    public String a() {
        return "password";
    }
}
