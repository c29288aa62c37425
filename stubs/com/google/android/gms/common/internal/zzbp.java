// Stand-in for Google Play services' precondition checks (not served here).
package com.google.android.gms.common.internal;

public final class zzbp {
    private zzbp() {
    }

    /** Checks a state: throws IllegalStateException with the message when it does not hold. */
    public static void zzb(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /** Checks a reference is not null: throws NullPointerException with the message. */
    public static <T> T zzb(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    /** Checks a reference is not null. */
    public static <T> T zzu(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** Checks a string is neither null nor empty: throws IllegalArgumentException with the message. */
    public static String zzh(String string, Object message) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return string;
    }

    /** Checks a string is neither null nor empty. */
    public static String zzgg(String string) {
        return zzh(string, "Given String is empty or null");
    }
}
