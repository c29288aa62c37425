// Stand-in for Google Analytics' Tracker (not served here): takes hits and settings, records and sends nothing.
package c.d.b.b.b;

import java.util.Map;

public class h_2 {
    private final b_2 analytics;
    /** Whether advertising id collection is on. */
    public boolean e;
    /** The activity tracker of this tracker. */
    public final a_2 i = new a_2();

    h_2(b_2 analytics) {
        this.analytics = analytics;
    }

    /** Turns exception reporting on or off: nothing is reported. */
    public void a(boolean enabled) {
    }

    /** Sets a parameter for later hits: nothing is kept. */
    public void a(String key, String value) {
    }

    /** Sends a hit built by c_2/f_2: nothing is sent. */
    public void a(Map<String, String> hit) {
    }

    /** Tracks activity starts and stops for its tracker. */
    public class a_2 {
        /** Whether activities are tracked automatically. */
        public boolean e;

        /** The analytics instance of the tracker. */
        public b_2 c() {
            return analytics;
        }
    }
}
