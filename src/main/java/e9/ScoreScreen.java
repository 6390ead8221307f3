package e9;

import android.app.Activity;
import android.content.Intent;

import com.obbevel.blockouthd.ScoresTab;

import t8.GameManager;

/**
 * Opens the scores screen, which shows the tab the game stored before (SaveData.setScoreTab).
 */
public class ScoreScreen {
    private ScoreScreen() {
    }

    /**
     * @param showId asks for the device id to be shown; the scores screen always shows it in its
     *               rows, so nothing depends on it.
     */
    public static void show(boolean showId) {
        // GameManager.init must have run, since its activity starts the screen.
        Activity activity = GameManager.getInstance().getActivity();
        activity.startActivity(new Intent(activity, ScoresTab.class));
    }
}
