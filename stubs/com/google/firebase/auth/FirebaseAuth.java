// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), which is not served here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Firebase Auth for the process: a credential signs in a user whose uid belongs to the Google account the
 * credential came from (a name-based UUID of its server auth code), so the same account always gets the same uid.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The current user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs out. */
    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * This always succeeds, while Firebase fails the task when its server rejects the credential.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        byte[] account = ("google:" + credential.serverAuthCode).getBytes(StandardCharsets.UTF_8);
        FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(account).toString());
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
