// Stand-in for com.google.firebase.firestore.Source (firebase-firestore), which is not served here.
package com.google.firebase.firestore;

/**
 * Where a read comes from; the stand-in store is server and cache at once.
 */
public enum Source {
    CACHE, DEFAULT, SERVER
}
