// Stand-in for com.google.firebase.auth.PlayGamesAuthProvider (firebase-auth), which is not served here.
package com.google.firebase.auth;

/**
 * Makes a Play Games credential from a server auth code.
 */
public final class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
