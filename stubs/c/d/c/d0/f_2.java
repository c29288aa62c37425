// Stand-in for Firebase remote config's fetch continuation (not served here): turns a fetch into a done task.
package c.d.c.d0;

import c.d.b.b.r.e0;
import c.d.b.b.r.h_2;

import java.util.function.Function;

public final class f_2 {
    public static final Function<Object, h_2<Void>> a = result -> {
        e0<Void> task = new e0<>();
        task.setResult(null);
        return task;
    };

    private f_2() {
    }
}
