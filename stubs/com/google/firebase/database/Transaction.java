/**
 * Stand-in for the Firebase Realtime Database Transaction (not the real SDK): the handler a
 * transaction runs and the result it gives back.
 */
package com.google.firebase.database;

public class Transaction {

    public interface Handler {

        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot);
    }

    public static class Result {

        private final boolean success;
        private final MutableData data;

        private Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        MutableData getData() {
            return data;
        }
    }

    private Transaction() {
    }

    public static Result success(MutableData mutableData) {
        return new Result(true, mutableData);
    }
}
