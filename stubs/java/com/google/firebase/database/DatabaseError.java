// Stand-in for the Firebase Realtime Database client: the error type of its callbacks, never raised by the in-memory tree (stubs/).
package com.google.firebase.database;

/**
 * The in-memory tree never fails, so callbacks always get null for this.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
