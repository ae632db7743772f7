// Stand-in for Cloud Firestore (com.google.firebase.firestore), which can't be had here: collections of documents
// (and sub-collections) kept in memory per process. Writes change them at once; snapshot listeners and write tasks
// are told on the main looper, listeners only when their result really changed.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection path ("Chats/abc/messages") to its documents by id; data maps are never changed in place. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** The documents of a collection, by id. */
    synchronized Map<String, Map<String, Object>> documents(String collection) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        return docs == null ? new TreeMap<>() : new TreeMap<>(docs);
    }

    /**
     * Sets a document's data (null deletes it), or with update merges the fields into it, applying FieldValues;
     * an update of a missing document fails. Then tells the listeners whose result changed.
     */
    synchronized Task<Void> write(String collection, String id, Map<String, Object> data, boolean update) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        Map<String, Object> old = docs == null ? null : docs.get(id);
        if (update && old == null) {
            post(() -> done.setException(new FirebaseFirestoreException("No document to update: " + collection + "/" + id)));
            return done.getTask();
        }
        if (update) {
            Map<String, Object> merged = new LinkedHashMap<>(old);
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Object value = e.getValue();
                merged.put(e.getKey(), value instanceof FieldValue ? ((FieldValue) value).applyTo(old.get(e.getKey())) : value);
            }
            data = merged;
        }
        if (docs == null) {
            docs = new TreeMap<>();
            collections.put(collection, docs);
        }
        if (data == null) {
            docs.remove(id);
        } else {
            docs.put(id, data);
        }
        for (Registration r : registrations) {
            r.check(false);
        }
        post(() -> done.setResult(null));
        return done.getTask();
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration r = new Registration(query, listener);
        r.check(true);
        registrations.add(r);
        return r;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A snapshot listener and the result it was last told of; once removed it is told nothing more. */
    private static class Registration implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        Map<String, Map<String, Object>> last;
        boolean removed;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void check(boolean first) {
            Map<String, Map<String, Object>> result = query.result();
            if (first || !result.equals(last)) {
                last = result;
                post(() -> {
                    if (!removed) {
                        listener.onEvent(new QuerySnapshot(query.db, query.collection, result), null);
                    }
                });
            }
        }

        @Override
        public void remove() {
            synchronized (query.db) {
                removed = true;
                query.db.registrations.remove(this);
            }
        }
    }
}
