// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount: the served one (play-services-base) takes
// no server auth code through its public members.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A Google account named by its email; a sign-in grants it the requested scopes and, when the options ask for one,
 * a server auth code that names the account (Firebase Auth derives the same uid from it each time).
 */
public class GoogleSignInAccount {
    private final String email;
    final Set<Scope> granted = new HashSet<>();
    private String serverAuthCode;

    /** For tests: an account with this email. */
    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The account's id shown to the player: its email. */
    public String getEmail() {
        return email;
    }

    /** The server auth code, or null when the sign-in asked for none. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }

    void grant(GoogleSignInOptions options) {
        granted.addAll(Arrays.asList(options.getScopeArray()));
        if (options.isServerAuthCodeRequested()) {
            // A fixed code from the email; the real one is a one-time Google code.
            serverAuthCode = "authcode:" + email;
        }
    }
}
