// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth): its GoogleSignInApi is this stand-in sign-in's.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * The entry point of the sign-in API.
 */
public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
