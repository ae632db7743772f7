// Stand-in for Cloud Firestore: why a write failed (here only an update of a missing document).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    FirebaseFirestoreException(String message) {
        super(message);
    }
}
