// Stand-in for Cloud Firestore: a document of a query result, which always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(FirebaseFirestore db, String collection, String id, Map<String, Object> data) {
        super(db, collection, id, data);
    }
}
