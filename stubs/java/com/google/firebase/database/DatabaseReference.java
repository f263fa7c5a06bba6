// Stand-in for the Firebase Realtime Database client: a writable path in the in-memory tree (stubs/).
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * A path in the tree. Values are stored as Strings, Longs, Doubles, Booleans and maps; a bean is
 * stored by its public fields.
 */
public class DatabaseReference extends Query {

    /**
     * In character order, so that push keys sort by the time they were made.
     */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static int pushCount;

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new unique key: 8 characters of time, 4 of a counter within the same
     * millisecond and 8 random ones.
     */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            appendChars(key, now, 8);
            appendChars(key, pushCount, 4);
        }
        for (int i = 0; i < 8; i++) {
            key.append(PUSH_CHARS.charAt(random.nextInt(PUSH_CHARS.length())));
        }
        return child(key.toString());
    }

    public String getKey() {
        return key();
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(path, toTree(value), this, listener);
    }

    public void removeValue() {
        database.write(path, null, this, null);
    }

    private static void appendChars(StringBuilder out, long value, int count) {
        char[] chars = new char[count];
        for (int i = count - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % PUSH_CHARS.length()));
            value /= PUSH_CHARS.length();
        }
        out.append(chars);
    }

    /**
     * The stored form of value: null for nothing, an empty map or an empty bean.
     */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> children = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            try {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        putChild(children, field.getName(), field.get(value));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(TreeMap<String, Object> children, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            children.put(key, child);
        }
    }
}
