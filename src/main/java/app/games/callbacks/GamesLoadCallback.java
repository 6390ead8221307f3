package app.games.callbacks;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * Load callback that keeps the Games API's result holder and hands results to it.
 */
class GamesLoadCallback extends NoOpGamesCallbacks {
    private final BaseImplementation.ResultHolder<Result> resultHolder;

    GamesLoadCallback(BaseImplementation.ResultHolder<Result> resultHolder) {
        this.resultHolder = resultHolder;
    }

    /**
     * Subclasses pass the result they build here; it goes to the holder given at construction.
     */
    protected final void deliverResult(Result result) {
        resultHolder.setResult(result);
    }
}
