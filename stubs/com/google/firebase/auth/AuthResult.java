// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth), which is not served here.
package com.google.firebase.auth;

/**
 * The result of a sign-in: the signed-in user.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
