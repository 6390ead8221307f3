/*
 * Handles the achievements-loaded callback by wrapping the received holder in an
 * AchievementBufferResult and delivering it, through the base class, to the result holder supplied
 * at construction.
 */
package app.games.callbacks;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.data.DataHolder;

final class AchievementLoadCallback extends GamesLoadCallback {
    AchievementLoadCallback(BaseImplementation.ResultHolder<Result> resultHolder) {
        super(resultHolder);
    }

    @Override
    public final void onAchievementsLoaded(DataHolder dataHolder) {
        // A new result object is built on each call.
        deliverResult(new AchievementBufferResult(dataHolder));
    }
}
