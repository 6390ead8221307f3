// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore), which is not served here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small document store kept in memory for the whole process (collection -> document id -> fields): the server's
 * documents, and this device's cache of what it wrote or read, which {@link Source#CACHE} reads and
 * {@link #clearPersistence()} empties (as a fresh install has none). A new process (JVM) starts empty.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Documents of each collection, in the order they were first written. */
    final Map<String, Map<String, Map<String, Object>>> server = new LinkedHashMap<>();
    final Map<String, Map<String, Map<String, Object>>> cache = new LinkedHashMap<>();
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    /** Forgets this device's cached documents; the server keeps its own. */
    public synchronized Task<Void> clearPersistence() {
        // This clears at any time, while Firestore fails the task if the instance is already in
        // use.
        cache.clear();
        return Tasks.forResult(null);
    }

    /** The documents of a collection in the server's or the cache's store; callers hold this store's lock. */
    static Map<String, Map<String, Object>> documents(Map<String, Map<String, Map<String, Object>>> store, String collection) {
        return store.computeIfAbsent(collection, c -> new LinkedHashMap<>());
    }
}
