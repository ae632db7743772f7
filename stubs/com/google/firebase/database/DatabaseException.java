// Stand-in for Firebase Realtime Database: thrown when a value can't be stored or mapped onto the asked type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
