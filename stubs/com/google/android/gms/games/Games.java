// Stand-in for com.google.android.gms.games.Games (play-services-games), which is not served here.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Gives the popup client of a signed-in account.
 */
public final class Games {
    private Games() {
    }

    /**
     * Both arguments are ignored here, while Play Games ties the client it returns to the given
     * account.
     */
    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }
}
