/*
 * Adds the flash booster count to the game's SaveData, stored as an int under its own key in the
 * same preferences file.
 */
package com.obbevel.blockouthd;

import android.content.Context;

import com.obbevel.common.saves.SaveData;

/**
 * The game's SaveData plus the count of flash boosters.
 */
public class SavesHandler extends SaveData {
    private static final String FLASH_BOOSTER_COUNT = "flashboostercount";

    public SavesHandler(Context context, String gameName) {
        super(context, gameName);
    }

    public int getFlashBoosterCount() {
        return getIntParam(FLASH_BOOSTER_COUNT, 0);
    }

    public void setFlashBoosterCount(int count) {
        setIntParam(FLASH_BOOSTER_COUNT, count);
    }

    /**
     * Reads the count, then writes the sum back: a count of 3 with a delta of -1 stores 2.
     */
    public void addFlashBoosterCount(int delta) {
        setFlashBoosterCount(getFlashBoosterCount() + delta);
    }
}
