// Stand-in for Firebase Realtime Database: a path in the in-memory tree of FirebaseDatabase, with the writes the app
// makes there (each returns a Task completed on the main looper after the change).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import standin.PlainData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    /** The reference at a path below this one; the path may hold "/". */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(db, childPath);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(db.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, plain(value)));
    }

    /** Sets each value at its path relative to this reference, all in one change. */
    public Task<Void> updateChildren(Map<String, Object> values) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            changes.put(child(e.getKey()).path, plain(e.getValue()));
        }
        return db.write(changes);
    }

    /** Runs the handler on the value here and stores what it gives back, with no other change in between. */
    public void runTransaction(Transaction.Handler handler) {
        db.transact(path, handler);
    }

    public void removeValue(CompletionListener listener) {
        db.write(Collections.singletonMap(path, null)).addOnCompleteListener(task -> {
            if (listener != null) {
                listener.onComplete(null, this);
            }
        });
    }

    /** Everything is held in memory already. */
    public void keepSynced(boolean keepSynced) {
    }

    private static Object plain(Object value) {
        try {
            return PlainData.toData(value);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
