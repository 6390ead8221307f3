// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth), which is not served here.
package com.google.firebase.auth;

/**
 * A signed-in Firebase user.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /** The user's uid. */
    public String getUid() {
        return uid;
    }
}
