/**
 * Stand-in for the Firebase Realtime Database DatabaseReference (not the real SDK): a location in
 * the in-memory database of FirebaseDatabase.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public String getKey() {
        return lastKey();
    }

    /**
     * A path of one or more keys parted by "/".
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (key.length() > 0) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child under a new unique key; keys made later sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(database.newPushKey());
    }

    /**
     * Stores the value (a String, number, Boolean, Map or object mapped through its fields);
     * null removes the data.
     */
    public void setValue(Object value) {
        Object tree = FirebaseDatabase.toTree(value);
        synchronized (database) {
            database.write(path, tree);
        }
    }

    /**
     * Runs the handler at once on the current data, atomically; the completion comes on the main
     * thread.
     */
    public void runTransaction(final Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        final DataSnapshot snapshot;
        synchronized (database) {
            MutableData data = new MutableData(getKey(), FirebaseDatabase.copy(database.read(path)));
            try {
                Transaction.Result result = handler.doTransaction(data);
                if (result != null && result.isSuccess()) {
                    database.write(path, result.getData().value);
                    committed = true;
                }
            } catch (RuntimeException e) {
                error = new DatabaseError(e.toString());
            }
            snapshot = new DataSnapshot(getKey(), FirebaseDatabase.copy(database.read(path)));
        }
        final DatabaseError databaseError = error;
        final boolean wasCommitted = committed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(databaseError, wasCommitted, snapshot);
            }
        });
    }
}
