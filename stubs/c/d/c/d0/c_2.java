// Stand-in for Firebase remote config's listener on activated values (not served here): does nothing.
package c.d.c.d0;

import c.d.c.d0.s.f_2;

import java.util.function.Consumer;

public class c_2 implements Consumer<f_2> {
    public c_2(g_2 config) {
    }

    @Override
    public void accept(f_2 activated) {
    }
}
