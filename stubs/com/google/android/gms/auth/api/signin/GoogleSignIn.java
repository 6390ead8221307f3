// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth): the served library signs in
// through Google Play services, which this machine has not.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

/**
 * Google sign-in on this device: at most one Google account, none unless a test adds one. The account counts as
 * signed in only after a successful sign-in (silent, or the sign-in screen answered by the host).
 */
public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_EMAIL = "account_email";

    private static GoogleSignInAccount account;
    private static boolean signedIn;
    /** The options of the sign-in screen last asked for: its answer signs in with them. */
    static GoogleSignInOptions screenOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

    private GoogleSignIn() {
    }

    /** For tests only: puts this Google account on the device (null: no account); it is not signed in yet. */
    public static synchronized void addAccount(GoogleSignInAccount added) {
        account = added;
        signedIn = false;
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Here the account lives in static fields for this process only and the context is
        // ignored; the real library reads the last sign-in back from stored data.
        return signedIn ? account : null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.granted.containsAll(Arrays.asList(scopes));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The answer a host (a test, the start command) sends back to the sign-in screen: the chosen account, or null to cancel. */
    public static Intent signInResultIntent(GoogleSignInAccount chosen) {
        Intent data = new Intent();
        if (chosen != null) {
            data.putExtra(EXTRA_EMAIL, chosen.getEmail());
        }
        return data;
    }

    /** Reads the sign-in screen's answer (GoogleSignInApi does): the chosen account, now signed in, or null when cancelled. */
    public static GoogleSignInAccount accountFromResult(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        return email == null ? null : signIn(new GoogleSignInAccount(email), screenOptions);
    }

    static synchronized GoogleSignInAccount deviceAccount() {
        return account;
    }

    static synchronized GoogleSignInAccount signIn(GoogleSignInAccount chosen, GoogleSignInOptions options) {
        chosen.grant(options);
        account = chosen;
        signedIn = true;
        return chosen;
    }

    /** Signing out forgets the account: the next sign-in needs the user again. */
    static synchronized void signOut() {
        account = null;
        signedIn = false;
    }
}
