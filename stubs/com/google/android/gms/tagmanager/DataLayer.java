/**
 * Stand-in for Google Tag Manager's DataLayer (not the real library). There is no Tag Manager
 * service here: each push is written to the log under the tag "DataLayer", its keys sorted.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DataLayer {

    public static final String EVENT_KEY = "event";

    DataLayer() {
    }

    /** A map of alternating keys and values: mapOf("k1", v1, "k2", v2). */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (!(keysAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + keysAndValues[i]);
            }
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void push(Map<String, Object> update) {
        Log.i("DataLayer", "push: " + new TreeMap<String, Object>(update));
    }

    /** Pushes the map with its "event" key set to eventName. */
    public void pushEvent(String eventName, Map<String, ?> update) {
        Map<String, Object> map = new HashMap<String, Object>(update);
        map.put(EVENT_KEY, eventName);
        push(map);
    }
}
