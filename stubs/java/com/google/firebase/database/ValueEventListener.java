// Stand-in for the Firebase Realtime Database client: receives the whole value at a path (stubs/).
package com.google.firebase.database;

/**
 * Called on the main thread with the value at once and after every change below the path.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
