/**
 * Stand-in for Google Tag Manager's DataLayer (not the real library). It keeps everything pushed,
 * each push in order.
 */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    public static final String EVENT_KEY = "event";

    private final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();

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

    public synchronized void push(Map<String, Object> update) {
        Map<String, Object> copy = new HashMap<String, Object>(update);
        pushes.add(copy);
    }

    /** Pushes the map with its "event" key set to eventName. */
    public void pushEvent(String eventName, Map<String, ?> update) {
        Map<String, Object> map = new HashMap<String, Object>(update);
        map.put(EVENT_KEY, eventName);
        push(map);
    }

    /** Every push so far, oldest first. */
    public synchronized List<Map<String, Object>> getPushes() {
        return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(pushes));
    }
}
