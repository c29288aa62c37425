// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served here): no database behind it.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The connection to the database: none. */
    public Object connection;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Opens the connection: there is none. */
    public void connect() {
    }
}
