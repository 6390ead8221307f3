// Stand-in for com.google.firebase.firestore.SetOptions (firebase-firestore), which is not served here.
package com.google.firebase.firestore;

/**
 * Write options: here only merge, which writes the given fields into the existing document.
 */
public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    /** Merge. */
    public static SetOptions merge() {
        return MERGE;
    }
}
