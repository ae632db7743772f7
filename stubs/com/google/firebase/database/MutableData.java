// Stand-in for Firebase Realtime Database: the value a transaction handler is given at its path, read as plain
// values or the app's classes, and set to what the transaction stores.
package com.google.firebase.database;

import standin.PlainData;

public class MutableData {

    /** Tree data as read, or the plain data set since. */
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        try {
            return (T) PlainData.fromData(value, valueType);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    public void setValue(Object value) {
        try {
            this.value = PlainData.toData(value);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }
}
