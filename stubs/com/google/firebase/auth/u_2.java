// Stand-in for GoogleAuthProvider's credential factory (firebase-auth, short name u_2), which is not served here.
package com.google.firebase.auth;

/**
 * Makes a Google credential from a server auth code.
 */
public final class u_2 {
    private u_2() {
    }

    public static AuthCredential a(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
