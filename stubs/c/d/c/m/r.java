// Stand-in for Firebase Auth's phone credential (not served here).
package c.d.c.m;

public class r extends b_2 {
    @Override
    public String a() {
        return "phone";
    }
}
