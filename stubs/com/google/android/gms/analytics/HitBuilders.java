// Stand-in for Google Analytics' HitBuilders (not served here): builders that collect a hit's parameters into a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> parameters = new HashMap<>();

        /** Sets a parameter (&ec category, &ea action, &el label …). */
        @SuppressWarnings("unchecked")
        public final T set(String key, String value) {
            parameters.put(key, value);
            return (T) this;
        }

        /** The hit to hand to Tracker.send(Map). */
        public Map<String, String> build() {
            return new HashMap<>(parameters);
        }
    }

    /** An event hit's builder. */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
    }

    /** A screen view hit's builder. */
    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
    }
}
