// Stand-in for com.google.firebase.firestore.QuerySnapshot (firebase-firestore), which is not served here.
package com.google.firebase.firestore;

import java.util.List;

/**
 * The documents a collection read returned.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    /** The documents. */
    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public int size() {
        return documents.size();
    }
}
