// Stand-in for Firebase Realtime Database's Path (not served here): the root path only.
package com.google.firebase.database.core;

public class Path {
    /** The empty path (the root). */
    public static final Path EMPTY = new Path();

    private Path() {
    }
}
