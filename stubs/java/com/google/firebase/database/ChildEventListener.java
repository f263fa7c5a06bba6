// Stand-in for the Firebase Realtime Database client: receives changes to the children of a path (stubs/).
package com.google.firebase.database;

/**
 * Called on the main thread: onChildAdded for each existing child, then for each change.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
