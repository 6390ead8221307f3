// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth), which is not served here.
package com.google.firebase.auth;

/**
 * A Google credential: the server auth code of the account it came from.
 */
public class AuthCredential {
    final String serverAuthCode;

    AuthCredential(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }
}
