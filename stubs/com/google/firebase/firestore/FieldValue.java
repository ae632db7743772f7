// Stand-in for Cloud Firestore: a change to a field's current value made by update (here only increment).
package com.google.firebase.firestore;

public final class FieldValue {

    private final long by;

    private FieldValue(long by) {
        this.by = by;
    }

    public static FieldValue increment(long by) {
        return new FieldValue(by);
    }

    /** The field's new value; a missing or non-numeric field becomes the increment itself. */
    Object applyTo(Object current) {
        if (current instanceof Double) {
            return (Double) current + by;
        }
        return current instanceof Long ? (Long) current + by : by;
    }
}
