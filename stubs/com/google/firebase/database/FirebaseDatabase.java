// Stand-in for Firebase Realtime Database (com.google.firebase.database), which can't be had here: one in-memory
// JSON tree per process. Writes change the tree at once; listeners and write tasks are told on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Keys that are 32-bit integers come first, in numeric order; the others follow as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null || ib != null) return ia != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    /** The tree: TreeMaps in KEY_ORDER and leaves (String, Long, Double, Boolean); never changed in place. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private long pushCount;

    /**
     * No FirebaseApp is needed here, whereas Firebase's getInstance throws IllegalStateException
     * when no default FirebaseApp has been initialised.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Sets each path to its plain value in one step, then tells the listeners whose data changed. */
    synchronized Task<Void> write(Map<List<String>, Object> changes) {
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            root = put(root, change.getKey(), 0, toTree(change.getValue()));
        }
        for (Registration r : registrations) {
            r.check(false);
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    /** Runs a transaction's handler on the value at the path and stores its result in one step, then tells it. */
    synchronized void transact(List<String> path, Transaction.Handler handler) {
        MutableData data = new MutableData(get(root, path));
        // The handler runs exactly once, on the caller's thread while this object's lock is held,
        // whereas Firebase may call doTransaction several times when the value changes under it.
        boolean committed = handler.doTransaction(data).success;
        if (committed) {
            write(Collections.singletonMap(path, data.value));
        }
        DataSnapshot now = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), get(root, path));
        // The error passed is always null here, whereas Firebase passes a DatabaseError when the
        // transaction fails, for example on a permission denial.
        post(() -> handler.onComplete(null, committed, now));
    }

    synchronized void listen(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener);
        r.check(true);
        if (!once) {
            registrations.add(r);
        }
    }

    synchronized void unlisten(Query query, Object listener) {
        registrations.removeIf(r -> {
            boolean match = r.listener == listener && r.query.path.equals(query.path);
            r.removed |= match;
            return match;
        });
    }

    /** Unique keys that sort in the order they were made: 8 chars of time, 4 of a counter, 8 random. */
    synchronized String pushId() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime);
        return encode(lastPushTime, 8) + encode(pushCount++, 4) + encode(random.nextLong(), 8);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Plain data as tree: lists become children "0".."n-1", nulls and empty maps vanish. */
    private static Object toTree(Object plain) {
        if (plain instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) plain;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            plain = map;
        }
        if (!(plain instanceof Map)) {
            return plain;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) {
                map.put((String) e.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    private static String encode(long n, int chars) {
        char[] out = new char[chars];
        for (int i = chars - 1; i >= 0; i--, n >>>= 6) {
            out[i] = PUSH_CHARS.charAt((int) (n & 63));
        }
        return new String(out);
    }

    /** A listener and the view of the tree it was last told of; once removed it is told nothing more. */
    private class Registration {
        final Query query;
        final Object listener;
        Object last;
        volatile boolean removed;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void check(boolean first) {
            Object view = query.view(root);
            if (!first && Objects.equals(view, last)) {
                return;
            }
            Object before = last;
            last = view;
            String key = query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
            if (listener instanceof ValueEventListener) {
                post(() -> {
                    if (!removed) ((ValueEventListener) listener).onDataChange(new DataSnapshot(key, view));
                });
            } else {
                post(() -> {
                    if (!removed) tellChildren((ChildEventListener) listener, children(before), children(view));
                });
            }
        }

        private void tellChildren(ChildEventListener listener, Map<String, Object> old, Map<String, Object> now) {
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    listener.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                if (!old.containsKey(e.getKey())) {
                    listener.onChildAdded(snapshot, previous);
                } else if (!old.get(e.getKey()).equals(e.getValue())) {
                    listener.onChildChanged(snapshot, previous);
                }
                previous = e.getKey();
            }
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> children(Object view) {
            return view instanceof Map ? (Map<String, Object>) view : new TreeMap<>();
        }
    }
}
