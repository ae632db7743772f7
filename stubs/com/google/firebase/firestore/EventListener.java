// Stand-in for Cloud Firestore: told of a query's result at once and after each change to it.
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
