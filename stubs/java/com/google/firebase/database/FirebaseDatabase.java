// Stand-in for the Firebase Realtime Database client: one in-memory tree per process, listeners called on the main thread (stubs/).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the whole tree and the registered listeners. Each write builds a new tree (the untouched
 * branches are shared) and every listener compares its old view with its new one.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /**
     * null, a leaf (String, Long, Double, Boolean) or a TreeMap of children. Never changed in place.
     */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    /**
     * Data lives only in this process's memory, so nothing is saved or shared between devices as
     * it is with the real client. No FirebaseApp needs to be set up first, whereas the real
     * getInstance throws when the default app is missing.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized void write(List<String> path, Object value, final DatabaseReference ref, final DatabaseReference.CompletionListener listener) {
        Object oldRoot = root;
        root = with(root, path, 0, value);
        for (Registration registration : registrations) {
            registration.changed(oldRoot, root);
        }
        // The completion listener is posted right after the in-memory write and always gets a null
        // error. The real client calls it only once the server has confirmed or refused the write,
        // and can pass an error.
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, ref);
                }
            });
        }
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, null);
        registration.fireInitial(root);
        if (!once) {
            registrations.add(registration);
        }
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener);
        registration.fireInitial(root);
        registrations.add(registration);
    }

    /**
     * Drops every registration of the listener, whatever path it watches.
     */
    synchronized void removeListener(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.valueListener == listener || registration.childListener == listener) {
                registrations.remove(i);
            }
        }
    }

    /**
     * A copy of node with value at path; empty branches are dropped.
     */
    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = with(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /**
     * A listener with the query it watches.
     */
    private static class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void fireInitial(Object root) {
            final Object view = query.view(root);
            if (valueListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(new DataSnapshot(query.key(), view));
                    }
                });
            } else {
                final TreeMap<String, Object> children = children(view);
                post(new Runnable() {
                    @Override
                    public void run() {
                        String previous = null;
                        for (Map.Entry<String, Object> entry : children.entrySet()) {
                            childListener.onChildAdded(new DataSnapshot(entry.getKey(), entry.getValue()), previous);
                            previous = entry.getKey();
                        }
                    }
                });
            }
        }

        void changed(Object oldRoot, Object newRoot) {
            final Object oldView = query.view(oldRoot);
            final Object newView = query.view(newRoot);
            if (equal(oldView, newView)) {
                return;
            }
            if (valueListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(new DataSnapshot(query.key(), newView));
                    }
                });
                return;
            }
            final TreeMap<String, Object> oldChildren = children(oldView);
            final TreeMap<String, Object> newChildren = children(newView);
            post(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<String, Object> entry : oldChildren.entrySet()) {
                        if (!newChildren.containsKey(entry.getKey())) {
                            childListener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                        }
                    }
                    for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
                        String key = entry.getKey();
                        DataSnapshot snapshot = new DataSnapshot(key, entry.getValue());
                        if (!oldChildren.containsKey(key)) {
                            childListener.onChildAdded(snapshot, newChildren.lowerKey(key));
                        } else if (!equal(oldChildren.get(key), entry.getValue())) {
                            childListener.onChildChanged(snapshot, newChildren.lowerKey(key));
                        }
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        private static TreeMap<String, Object> children(Object view) {
            return view instanceof TreeMap ? (TreeMap<String, Object>) view : new TreeMap<String, Object>();
        }

        private static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
