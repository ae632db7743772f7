// Stand-in for Cloud Firestore: an unchanging copy of a document's fields (or of its absence), mapped onto the app's
// classes by toObject.
package com.google.firebase.firestore;

import standin.PlainData;

import java.util.Map;

public class DocumentSnapshot {

    private final FirebaseFirestore db;
    private final String collection;
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(FirebaseFirestore db, String collection, String id, Map<String, Object> data) {
        this.db = db;
        this.collection = collection;
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public DocumentReference getReference() {
        return new DocumentReference(db, collection, id);
    }

    /** The fields set on a new T through its setters and public fields (unknown fields ignored); null if missing. */
    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return (T) PlainData.fromData(data, valueType);
    }
}
