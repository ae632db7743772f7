// Stand-in for Firebase Realtime Database: told of the data at a path or query, at once and after each change.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /** Never called here: the in-memory tree refuses no reads. */
    void onCancelled(DatabaseError error);
}
