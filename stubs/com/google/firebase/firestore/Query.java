// Stand-in for Cloud Firestore: the documents of a collection in order (by a field with a direction, else by
// document id), cut by endAt and limitToLast; read once with get() or followed with a snapshot listener.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import standin.PlainData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collection;
    /** Field that orders the documents (documents without it are left out); null orders them by id. */
    private String orderBy;
    private boolean descending;
    private Object endAt;
    private long limitToLast;

    Query(FirebaseFirestore db, String collection) {
        this.db = db;
        this.collection = collection;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderBy = field;
        q.descending = direction == Direction.DESCENDING;
        return q;
    }

    /** Ends the results at the document whose ordering field has this value (the first value is used). */
    public Query endAt(Object... fieldValues) {
        Query q = copy();
        q.endAt = PlainData.toData(fieldValues[0]);
        return q;
    }

    public Query limitToLast(long limit) {
        Query q = copy();
        q.limitToLast = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> done = new TaskCompletionSource<>();
        QuerySnapshot snapshot = new QuerySnapshot(db, collection, result());
        FirebaseFirestore.post(() -> done.setResult(snapshot));
        return done.getTask();
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this, listener);
    }

    /** The documents this query gives now, in its order. */
    Map<String, Map<String, Object>> result() {
        List<Map.Entry<String, Map<String, Object>>> docs = new ArrayList<>(db.documents(collection).entrySet());
        docs.removeIf(d -> orderBy != null && !d.getValue().containsKey(orderBy) || endAt != null && compare(d, endAt) > 0);
        docs.sort((a, b) -> {
            int c = orderBy == null ? 0 : compare(a, b.getValue().get(orderBy));
            return c != 0 ? c : (descending ? -1 : 1) * a.getKey().compareTo(b.getKey());
        });
        if (limitToLast > 0 && docs.size() > limitToLast) {
            docs = docs.subList(docs.size() - (int) limitToLast, docs.size());
        }
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> d : docs) {
            result.put(d.getKey(), d.getValue());
        }
        return result;
    }

    /** Negative when the document comes before the value in this query's order. */
    private int compare(Map.Entry<String, Map<String, Object>> doc, Object value) {
        Object own = orderBy == null ? doc.getKey() : doc.getValue().get(orderBy);
        return (descending ? -1 : 1) * PlainData.compare(own, value);
    }

    private Query copy() {
        Query q = new Query(db, collection);
        q.orderBy = orderBy;
        q.descending = descending;
        q.endAt = endAt;
        q.limitToLast = limitToLast;
        return q;
    }
}
