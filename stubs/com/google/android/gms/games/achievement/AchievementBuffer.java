// Stands in for Play Games' AchievementBuffer (play-services-games is not served here):
// a buffer over the loaded achievements' DataHolder.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataHolder;

/**
 * The loaded achievements, one row each in the DataHolder.
 */
public final class AchievementBuffer {
    private final DataHolder dataHolder;

    public AchievementBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    public int getCount() {
        return dataHolder.getCount();
    }
}
