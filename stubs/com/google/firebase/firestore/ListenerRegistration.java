// Stand-in for Cloud Firestore: what adding a snapshot listener gives; remove() stops its events.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
