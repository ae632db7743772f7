// Stand-in for Cloud Firestore: a collection (or sub-collection) of the in-memory store; its documents in id order.
package com.google.firebase.firestore;

import java.util.Random;

public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    /** A new document with a random 20-character id, known before anything is written. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }
}
