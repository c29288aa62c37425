// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): refers to nothing.
package com.google.firebase.database;

public class DatabaseReference {
    public DatabaseReference(Object connection, com.google.firebase.database.core.Path path) {
    }
}
