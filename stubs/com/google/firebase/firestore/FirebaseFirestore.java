// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore), which is not served here.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small document store kept in memory for the whole process (collection -> document id -> fields). It stands
 * for both the server and this device's cache, so every {@link Source} reads the same documents; a new process
 * (JVM) starts empty.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Documents of each collection, in the order they were first written. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference a(String path) {
        return collection(path);
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    /** The documents of a collection; callers hold this store's lock. */
    Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, c -> new LinkedHashMap<>());
    }
}
