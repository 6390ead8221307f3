package app.games.callbacks;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.e_2;

/**
 * Load callback that keeps the Games API's result holder and hands results to it.
 */
class GamesLoadCallback extends NoOpGamesCallbacks {
    private final e_2 resultHolder;

    GamesLoadCallback(e_2 resultHolder) {
        this.resultHolder = resultHolder;
    }

    protected final void deliverResult(Result result) {
        resultHolder.setResult(result);
    }
}
