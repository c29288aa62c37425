// Stand-in for Google Analytics' hit dispatcher (not served here): keeps, schedules and sends nothing.
package c.d.b.b.k.j;

public class e_2 {
    /** Checks the calling thread: nothing to check. */
    public void k() {
    }

    /** Logs a setting: nothing is logged. */
    public void b(String message, Object value) {
    }

    /** The scheduler the dispatcher's work runs on: the dispatcher itself. */
    public e_2 b() {
        return this;
    }

    /** Schedules work: none is run, as no hits are kept. */
    public void a(Runnable work) {
    }
}
