// Stand-in for Firebase Realtime Database: the reason a listener was cancelled (the in-memory tree cancels none).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
