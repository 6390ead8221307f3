// Stand-in for GoogleSignInApi (Auth.GoogleSignInApi of play-services-auth): the served library signs in through
// Google Play services, which this machine has not.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * Reads the sign-in screen's answer into a {@link GoogleSignInResult}.
 */
public final class GoogleSignInApi {
    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInApi() {
    }

    /** Success with the chosen account (see GoogleSignIn.signInResultIntent); no data or no account: cancelled. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignIn.accountFromResult(data);
        if (account == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
