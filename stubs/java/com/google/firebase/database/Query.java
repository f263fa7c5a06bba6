// Stand-in for the Firebase Realtime Database client: a read of a path, ordered by key and optionally limited to the last children (stubs/).
package com.google.firebase.database;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A path in the in-memory tree, read in key order. Children are always kept in key order, so
 * orderByKey changes nothing.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    /**
     * How many of the last children are seen; 0 means all.
     */
    final int limitLast;

    Query(FirebaseDatabase database, List<String> path, int limitLast) {
        this.database = database;
        this.path = path;
        this.limitLast = limitLast;
    }

    public Query orderByKey() {
        return new Query(database, path, limitLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * What this query sees of the tree under root.
     */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        if (limitLast > 0 && node instanceof TreeMap && ((TreeMap<String, Object>) node).size() > limitLast) {
            TreeMap<String, Object> children = (TreeMap<String, Object>) node;
            Iterator<String> keys = children.descendingKeySet().iterator();
            String first = null;
            for (int i = 0; i < limitLast; i++) {
                first = keys.next();
            }
            return new TreeMap<>(children.tailMap(first, true));
        }
        return node;
    }
}
