/**
 * Stand-in for the Firebase Realtime Database (not the real SDK): a small working database kept
 * in memory for the life of the process. Data is a tree of maps (children sorted by key, integer
 * keys first) with String, Long, Double and Boolean leaves. Objects are stored through their
 * fields (Gson); lists become children "0", "1", ... and are read back as lists; empty maps and
 * nulls are not stored.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.List;

public class FirebaseDatabase {

    private static final Gson GSON = new Gson();
    private static final String INTEGER_KEY = "0|[1-9][0-9]{0,8}";
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean aInt = a.matches(INTEGER_KEY);
            boolean bInt = b.matches(INTEGER_KEY);
            if (aInt && bInt) {
                return Integer.valueOf(a).compareTo(Integer.valueOf(b));
            }
            if (aInt != bInt) {
                return aInt ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private Object root;
    private long lastPushTime;
    private long pushCounter;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /**
     * Nothing is written to disk here: the data lives as long as the process.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /**
     * The level is ignored here; the real SDK sets how much it logs.
     */
    public void setLogLevel(Logger.Level logLevel) {
    }

    /**
     * Keys are "-" plus nine base-36 digits of the time and five of a counter, e.g. counter 1 ends
     * in "00001", unlike the real SDK's 20-character keys with random characters; the padding and
     * a time that never goes back keep them sorting in creation order.
     */
    synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        lastPushTime = Math.max(now, lastPushTime);
        pushCounter++;
        return "-" + pad(Long.toString(lastPushTime, 36), 9) + pad(Long.toString(pushCounter, 36), 5);
    }

    private static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    // Callers hold the lock of this object around read and write.
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : newNode();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = newNode();
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    static Object toTree(Object value) {
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    static <T> T fromTree(Object tree, Class<T> valueType) {
        return tree == null ? null : GSON.fromJson(toJson(tree), valueType);
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            double d = primitive.getAsDouble();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) {
                return primitive.getAsLong();
            }
            return d;
        }
        TreeMap<String, Object> node = newNode();
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    node.put(entry.getKey(), child);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static JsonElement toJson(Object tree) {
        if (tree == null) {
            return JsonNull.INSTANCE;
        }
        if (tree instanceof Boolean) {
            return new JsonPrimitive((Boolean) tree);
        }
        if (tree instanceof Number) {
            return new JsonPrimitive((Number) tree);
        }
        if (!(tree instanceof Map)) {
            return new JsonPrimitive(tree.toString());
        }
        Map<String, Object> map = (Map<String, Object>) tree;
        // Children "0".."n" fill more than half their range: an array, as Firebase reads it.
        int max = -1;
        for (String key : map.keySet()) {
            if (!key.matches(INTEGER_KEY)) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.valueOf(key));
        }
        if (max < Integer.MAX_VALUE && max < 2 * map.size()) {
            JsonArray array = new JsonArray();
            for (int i = 0; i <= max; i++) {
                array.add(toJson(map.get(String.valueOf(i))));
            }
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            object.add(entry.getKey(), toJson(entry.getValue()));
        }
        return object;
    }
}
