// Stand-in for Firebase App Indexing's user actions implementation (not served here): records no action.
package c.d.c.l.f;

import c.d.c.l.a_2;

public class e_2 extends c.d.c.l.e_2 {
    /** Starts (1) or ends (2) an action: nothing is recorded. */
    public void a(int kind, a_2 action) {
    }
}
