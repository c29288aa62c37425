// Stand-in for Firebase App Indexing's Action (not served here): an action nobody reads.
package com.google.firebase.appindexing;

public interface Action {
}
