/**
 * Stand-in for the Firebase Realtime Database Query (not the real SDK): the data at a path, or
 * its children whose given child equals a value. One-shot listeners get it on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    String lastKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Query orderByChild(String childKey) {
        return new Query(database, path, childKey, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (database) {
            Object value = database.read(path);
            if (orderByChild != null && equalTo != null && value instanceof Map) {
                TreeMap<String, Object> matching = FirebaseDatabase.newNode();
                for (Map.Entry<String, Object> child : ((TreeMap<String, Object>) value).entrySet()) {
                    Object field = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderByChild) : null;
                    if (equalTo.equals(field)) {
                        matching.put(child.getKey(), child.getValue());
                    }
                }
                value = matching.isEmpty() ? null : matching;
            }
            snapshot = new DataSnapshot(lastKey(), value);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /**
     * Only one-shot listeners exist in this stand-in; each is done once delivered, so there is
     * nothing left to remove.
     */
    public void removeEventListener(ValueEventListener listener) {
    }

    public void removeEventListener(ChildEventListener listener) {
    }
}
