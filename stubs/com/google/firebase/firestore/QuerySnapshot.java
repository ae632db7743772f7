// Stand-in for Cloud Firestore: the documents a query gave, in its order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(FirebaseFirestore db, String collection, Map<String, Map<String, Object>> result) {
        for (Map.Entry<String, Map<String, Object>> d : result.entrySet()) {
            documents.add(new QueryDocumentSnapshot(db, collection, d.getKey(), d.getValue()));
        }
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }
}
