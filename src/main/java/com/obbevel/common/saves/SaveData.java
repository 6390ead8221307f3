/*
 * Wraps one private SharedPreferences file per game name with typed getters and setters, plus
 * named accessors for the music, sound, vibration, reminder, device id, score, tab, ad and bonus
 * settings. Every setter writes through apply, so the next get sees the value at once while the
 * disk write happens in the background. The named getters supply their own defaults, and these
 * decide the state of a fresh install.
 */
package com.obbevel.common.saves;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The game's stored settings and progress: SharedPreferences named after the game. A typed
 * getter gives its default when the key holds another type (older versions stored the score as
 * an int).
 */
public class SaveData {
    private static final String PUSH_NOTIF = "pushnotif";
    private static final String MUSIC = "music";
    private static final String SOUND = "sound";
    private static final String VIBRO = "vibro";
    private static final String DEVICE_ID = "deviceid";
    private static final String TOTAL_SCORE = "savedTOTALScore";
    private static final String TOTAL_GAMES = "savedTOTALGames";
    private static final String SCORE_TAB = "scoretab";
    private static final String AD_REMOVED = "adremoved";
    private static final String BONUS_OPEN_3 = "bonusopen3";

    private final SharedPreferences prefs;

    public SaveData(Context context, String gameName) {
        prefs = context.getSharedPreferences(gameName, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences throws ClassCastException for a key stored under another type; catching it
     * makes that case read as the default.
     */
    public boolean getBooleanParam(String key, boolean def) {
        try {
            return prefs.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public void setBooleanParam(String key, boolean v) {
        prefs.edit().putBoolean(key, v).apply();
    }

    public int getIntParam(String key, int def) {
        try {
            return prefs.getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public void setIntParam(String key, int v) {
        prefs.edit().putInt(key, v).apply();
    }

    /**
     * The value is boxed from a primitive, so it is never null.
     */
    public Long getLongParam(String key, long def) {
        try {
            return prefs.getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public void setLongParam(String key, long v) {
        prefs.edit().putLong(key, v).apply();
    }

    public String getStringParam(String key, String def) {
        try {
            return prefs.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public void setStringParam(String key, String v) {
        prefs.edit().putString(key, v).apply();
    }

    /**
     * Reminders, music, sound and vibration all default to on until the player turns them off.
     */
    public boolean canPushNotif() {
        return getBooleanParam(PUSH_NOTIF, true);
    }

    public void setPushNotif(boolean on) {
        setBooleanParam(PUSH_NOTIF, on);
    }

    public boolean isMusic() {
        return getBooleanParam(MUSIC, true);
    }

    public void setMusic(boolean on) {
        setBooleanParam(MUSIC, on);
    }

    public boolean isSound() {
        return getBooleanParam(SOUND, true);
    }

    public void setSound(boolean on) {
        setBooleanParam(SOUND, on);
    }

    public boolean isVibro() {
        return getBooleanParam(VIBRO, true);
    }

    public void setVibro(boolean on) {
        setBooleanParam(VIBRO, on);
    }

    /**
     * A random UUID, made on the first call and kept.
     */
    public String getDeviceId() {
        // The first call finds null, stores a fresh UUID and returns it; later calls read back the
        // stored one.
        String id = getStringParam(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            setStringParam(DEVICE_ID, id);
        }
        return id;
    }

    /**
     * A total still stored as an int makes getLong throw, so it reads as 0 here.
     */
    public long getSavedTOTALScoreLong() {
        return getLongParam(TOTAL_SCORE, 0L);
    }

    /**
     * Only the game count can be set here; the total score is only read.
     */
    public void setSavedTOTALGames(int games) {
        setIntParam(TOTAL_GAMES, games);
    }

    /**
     * The scores tab to open; null until one is stored.
     */
    public String getScoreTab() {
        return getStringParam(SCORE_TAB, null);
    }

    public void setScoreTab(String tab) {
        setStringParam(SCORE_TAB, tab);
    }

    /**
     * Removed ads and the third bonus both default to false, so a fresh install has neither.
     */
    public boolean isAdRemoved() {
        return getBooleanParam(AD_REMOVED, false);
    }

    public void setAdRemoved(boolean removed) {
        setBooleanParam(AD_REMOVED, removed);
    }

    public boolean isBonusOpen3() {
        return getBooleanParam(BONUS_OPEN_3, false);
    }

    public void setBonusOpen3(boolean open) {
        setBooleanParam(BONUS_OPEN_3, open);
    }
}
