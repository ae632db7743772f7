// Stand-in for Firebase Realtime Database: a view of the children at a path, ordered by key or by a child's value,
// bounded by startAt/endAt/equalTo and limitToLast, with listeners told of it now and after each change to it.
package com.google.firebase.database;

import standin.PlainData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private boolean isQuery;
    /** Child path whose value orders the children; null orders them by key. */
    private String orderByChild;
    private Object startAt;
    private Object endAt;
    private int limitToLast;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderByChild = null;
        return q;
    }

    public Query orderByChild(String path) {
        Query q = copy();
        q.orderByChild = path;
        return q;
    }

    public Query startAt(String value) {
        Query q = copy();
        q.startAt = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.endAt = value;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.startAt = value;
        q.endAt = value;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitToLast = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    /** Stops telling the listener of this path; events already queued for it are dropped. */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    /** What this query sees of the tree: the node itself, or for a query its children in order. */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (!isQuery || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort((a, b) -> {
            int c = orderByChild == null ? 0 : PlainData.compare(orderValue(a), orderValue(b));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        children.removeIf(e -> startAt != null && compareTo(e, startAt) < 0 || endAt != null && compareTo(e, endAt) > 0);
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            view.put(e.getKey(), e.getValue());
        }
        return view.isEmpty() ? null : view;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return FirebaseDatabase.get(child.getValue(), Arrays.asList(orderByChild.split("/")));
    }

    private int compareTo(Map.Entry<String, Object> child, Object bound) {
        return orderByChild == null ? FirebaseDatabase.KEY_ORDER.compare(child.getKey(), (String) bound)
                : PlainData.compare(orderValue(child), bound);
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.isQuery = true;
        q.orderByChild = orderByChild;
        q.startAt = startAt;
        q.endAt = endAt;
        q.limitToLast = limitToLast;
        return q;
    }
}
