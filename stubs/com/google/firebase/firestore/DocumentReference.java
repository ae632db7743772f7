// Stand-in for Cloud Firestore: a document of the in-memory store, with its writes (each returns a Task completed
// on the main looper after the change), its read and its sub-collections.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import standin.PlainData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(db, collection + "/" + id + "/" + path);
    }

    /** Replaces the document with the fields of a map or bean. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        Object fields = PlainData.toData(data);
        if (!(fields instanceof Map)) {
            throw new IllegalArgumentException("A document must be a map or a bean, not " + data);
        }
        return db.write(collection, id, (Map<String, Object>) fields, false);
    }

    /** Changes the given fields of an existing document; a FieldValue changes a field's current value. */
    public Task<Void> update(Map<String, Object> fields) {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            plain.put(e.getKey(), e.getValue() instanceof FieldValue ? e.getValue() : PlainData.toData(e.getValue()));
        }
        return db.write(collection, id, plain, true);
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> delete() {
        return db.write(collection, id, null, false);
    }

    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> done = new TaskCompletionSource<>();
        DocumentSnapshot snapshot = new DocumentSnapshot(db, collection, id, db.documents(collection).get(id));
        FirebaseFirestore.post(() -> done.setResult(snapshot));
        return done.getTask();
    }
}
