package t8;

import android.app.Activity;

import com.obbevel.common.ActivityHost;

/**
 * Holds the running game: its activity, the host callbacks it serves and the game name that names
 * its saved settings. The main activity sets it with init in onCreate.
 */
public class GameManager {
    /**
     * Null until init. Every caller dereferences getInstance without a check.
     */
    private static GameManager instance;

    private final Activity activity;
    private final ActivityHost host;
    private final String gameName;

    private GameManager(Activity activity, ActivityHost host, String gameName) {
        this.activity = activity;
        this.host = host;
        this.gameName = gameName;
    }

    public static void init(Activity activity, ActivityHost host, String gameName) {
        // Each init replaces the earlier holder, so the latest activity is used.
        instance = new GameManager(activity, host, gameName);
    }

    public static GameManager getInstance() {
        return instance;
    }

    public ActivityHost getHost() {
        return host;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getGameName() {
        return gameName;
    }
}
