// Stand-in for Firebase Realtime Database: told of each child at a path, existing ones first, then of every child
// added, changed or removed.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** Never called here: children keep their order by key. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Never called here: the in-memory tree refuses no reads. */
    void onCancelled(DatabaseError error);
}
