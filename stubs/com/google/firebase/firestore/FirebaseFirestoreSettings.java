// Stand-in for com.google.firebase.firestore.FirebaseFirestoreSettings (firebase-firestore), which is not served here.
package com.google.firebase.firestore;

/**
 * Store settings: persistence and cache size (kept; the in-memory store behaves the same with any of them).
 */
public final class FirebaseFirestoreSettings {
    private final boolean persistenceEnabled;
    private final long cacheSizeBytes;

    private FirebaseFirestoreSettings(boolean persistenceEnabled, long cacheSizeBytes) {
        this.persistenceEnabled = persistenceEnabled;
        this.cacheSizeBytes = cacheSizeBytes;
    }

    /** Builds settings. */
    public static final class Builder {
        private boolean persistenceEnabled = true;
        private long cacheSizeBytes = 100L * 1024 * 1024;

        /** Persistence on or off. */
        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public Builder setCacheSizeBytes(long bytes) {
            // Any size is accepted here, while Firestore throws for sizes below 1 MB other than
            // unlimited.
            cacheSizeBytes = bytes;
            return this;
        }

        /** Builds. */
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(persistenceEnabled, cacheSizeBytes);
        }
    }
}
