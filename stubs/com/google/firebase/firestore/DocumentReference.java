// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore), which is not served here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One document of a collection: reads it, and writes an object's fields into it.
 */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    /** Reads the document from the server and keeps it in the cache (a snapshot that does not exist when nothing was written). */
    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            Map<String, Object> fields = FirebaseFirestore.documents(db.server, collection).get(id);
            if (fields != null) {
                FirebaseFirestore.documents(db.cache, collection).put(id, new HashMap<>(fields));
            }
            return Tasks.forResult(new DocumentSnapshot(fields == null ? null : new HashMap<>(fields)));
        }
    }

    /** Replaces the document with the object's fields. */
    public Task<Void> set(Object data) {
        return write(data, false);
    }

    /** Merges the object's fields into the document ({@link SetOptions#merge()} is the only option). */
    public Task<Void> set(Object data, SetOptions options) {
        return write(data, true);
    }

    private Task<Void> write(Object data, boolean merge) {
        Map<String, Object> fields = new HashMap<>();
        try {
            // Every non-static field, private ones too, is stored under its Java name. Firestore
            // instead maps only public fields and getters, and honours @Exclude and @PropertyName.
            for (Field field : DocumentSnapshot.fields(data.getClass())) {
                fields.put(field.getName(), field.get(data));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Could not serialize object of class " + data.getClass().getName(), e);
        }
        synchronized (db) {
            for (Map<String, Map<String, Map<String, Object>>> store : List.of(db.server, db.cache)) {
                Map<String, Map<String, Object>> documents = FirebaseFirestore.documents(store, collection);
                if (merge && documents.containsKey(id)) {
                    documents.get(id).putAll(fields);
                } else {
                    documents.put(id, new HashMap<>(fields));
                }
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "DocumentReference(" + collection + "/" + id + ")";
    }
}
