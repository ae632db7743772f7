// Stand-in for Firebase Realtime Database: a transaction on one path (DatabaseReference.runTransaction). The handler
// is given the stored value and says what to store instead; the stand-in runs it and stores the result in one step.
package com.google.firebase.database;

public class Transaction {

    public static Result success(MutableData resultData) {
        return new Result(true);
    }

    public static Result abort() {
        return new Result(false);
    }

    public static class Result {
        final boolean success;

        Result(boolean success) {
            this.success = success;
        }
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }
}
