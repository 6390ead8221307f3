// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore), which is not served here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A collection of the store: its documents by id.
 */
public class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    /** Throws NullPointerException for a null id, as Firestore does. */
    public DocumentReference document(String id) {
        Objects.requireNonNull(id, "Provided document path must not be null.");
        return new DocumentReference(db, path, id);
    }

    /** All documents of the collection: from this device's cache for {@link Source#CACHE}, else the server's. */
    public Task<QuerySnapshot> get(Source source) {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (db) {
            Map<String, Map<String, Object>> store = FirebaseFirestore.documents(source == Source.CACHE ? db.cache : db.server, path);
            for (Map.Entry<String, Map<String, Object>> document : store.entrySet()) {
                documents.add(new DocumentSnapshot(new HashMap<>(document.getValue())));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
