/*
 * Handles the players-loaded callback by wrapping the holder in a PlayerLoadResult and delivering
 * it to the result holder supplied at construction.
 */
package app.games.callbacks;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.data.DataHolder;

final class ResultLoadCallback extends GamesLoadCallback {
    ResultLoadCallback(BaseImplementation.ResultHolder<Result> resultHolder) {
        super(resultHolder);
    }

    @Override
    public final void onPlayersLoaded(DataHolder dataHolder) {
        deliverResult(new PlayerLoadResult(dataHolder));
    }
}
