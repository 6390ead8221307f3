package c9;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import t8.GameManager;

/**
 * Logs the game's session and level events to Firebase Analytics.
 */
public class Analytics {
    /**
     * Made when the class loads; every caller shares this one instance.
     */
    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void startSession() {
        log("session_start");
    }

    /**
     * Logs the end of a level. The host keeps no level object (getCurrentLevel is null), so the
     * event carries no parameters; the main activity logs the level number itself.
     */
    public void logLevelEnd() {
        log("level_end");
    }

    private void log(String event) {
        // Every event goes out with an empty parameter bundle, through the context of the game's
        // current host.
        FirebaseAnalytics.getInstance(GameManager.getInstance().getHost().getContext()).logEvent(event, new Bundle());
    }
}
