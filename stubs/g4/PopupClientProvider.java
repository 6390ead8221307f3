// Stand-in for Play Games' popup client factory (play-services-games, short name g4), which is not served here.
package g4;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Gives the popup client of a signed-in account.
 */
public final class PopupClientProvider {
    private PopupClientProvider() {
    }

    public static PopupClient getClient(Context context, GoogleSignInAccount account) {
        return new PopupClient();
    }
}
