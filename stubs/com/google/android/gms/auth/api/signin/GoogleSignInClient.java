// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth): the served library signs
// in through Google Play services, which this machine has not.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Signs in with the given options against the device's account kept by {@link GoogleSignIn}.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Silent sign-in: the device's account, or ApiException SIGN_IN_REQUIRED (4) when there is none. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.deviceAccount();
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED")));
        }
        return Tasks.forResult(GoogleSignIn.signIn(account, options));
    }

    /** The sign-in screen's intent; the host answers it with {@link GoogleSignIn#signInResultIntent}. */
    public Intent getSignInIntent() {
        GoogleSignIn.screenOptions = options;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}
