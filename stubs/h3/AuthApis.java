// Stand-in for the Auth sign-in API (Auth.GoogleSignInApi of play-services-auth, short name h3), which is not served here.
package h3;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import n3.SignInResult;

/**
 * Reads the sign-in screen's answer into a {@link SignInResult}.
 */
public final class AuthApis {
    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;
    public static final AuthApis signInApi = new AuthApis();

    private AuthApis() {
    }

    /** Success with the chosen account (see GoogleSignIn.signInResultIntent); no data or no account: cancelled. */
    public SignInResult getResult(Intent data) {
        GoogleSignInAccount account = GoogleSignIn.accountFromResult(data);
        if (account == null) {
            return new SignInResult(new Status(SIGN_IN_CANCELLED, "Sign in action cancelled"), null);
        }
        return new SignInResult(Status.RESULT_SUCCESS, account);
    }
}
