// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth), which is not served here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

/**
 * What a sign-in asks for: scopes and, with a server client id, a server auth code.
 */
public class GoogleSignInOptions {
    /** The default options for signing in to games. */
    public static final GoogleSignInOptions n =
            new GoogleSignInOptions(new Scope[] {new Scope("https://www.googleapis.com/auth/games_lite")}, null);

    private final Scope[] scopes;
    final String serverClientId;

    private GoogleSignInOptions(Scope[] scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    /** The requested scopes. */
    public Scope[] w2() {
        return scopes.clone();
    }

    /** Builds options from others. */
    public static class Builder {
        private final Scope[] scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = options.scopes;
            serverClientId = options.serverClientId;
        }

        /** Asks for a server auth code for this server client id. */
        public Builder e(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(scopes, serverClientId);
        }
    }
}
