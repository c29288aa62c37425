// Stand-in for Google Analytics' HitBuilder (not served here): collects a hit's parameters into a map.
package c.d.b.b.b;

import java.util.HashMap;
import java.util.Map;

public class e_2<T extends e_2<T>> {
    private final Map<String, String> parameters = new HashMap<>();

    /** Sets a parameter (&ec category, &ea action, &el label …). */
    @SuppressWarnings("unchecked")
    public final T a(String key, String value) {
        parameters.put(key, value);
        return (T) this;
    }

    /** The hit to hand to h_2.a(Map). */
    public Map<String, String> a() {
        return new HashMap<>(parameters);
    }
}
