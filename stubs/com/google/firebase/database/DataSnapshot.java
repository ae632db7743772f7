// Stand-in for Firebase Realtime Database: an unchanging copy of the data at a path (or of a query's children, in
// the query's order), read as plain values or mapped onto the app's classes.
package com.google.firebase.database;

import standin.PlainData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object data;

    DataSnapshot(String key, Object data) {
        this.key = key;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        List<String> keys = new ArrayList<>();
        for (String k : path.split("/")) {
            if (!k.isEmpty()) {
                keys.add(k);
            }
        }
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), FirebaseDatabase.get(data, keys));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /** The data as String, Long, Double, Boolean or Map (a fresh copy), or null. */
    public Object getValue() {
        return as(Object.class);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) as(valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return (T) as(((ParameterizedType) typeIndicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    private Object as(Type type) {
        try {
            return PlainData.fromData(data, type);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }
}
