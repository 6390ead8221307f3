/*
 * Wraps a loaded data holder as a result buffer and builds an achievement buffer over that same
 * holder for reading achievement rows.
 */
package app.games.callbacks;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.achievement.AchievementBuffer;

final class AchievementBufferResult extends DataHolderBuffer {
    private final AchievementBuffer achievementBuffer;

    AchievementBufferResult(DataHolder dataHolder) {
        super(dataHolder);
        achievementBuffer = new AchievementBuffer(dataHolder);
    }
}
