/*
 * Singleton that vibrates for a short time on game events. init must run before vibrate, because
 * it stores the context and the vibrator. The vibration setting is read from the saves on each
 * call, so a change counts at once.
 */
package h9;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.obbevel.common.saves.SaveData;

import t8.GameManager;

/**
 * Gives the short vibration of game events while the vibration setting is on.
 */
public class VibroSettings {
    private static final VibroSettings INSTANCE = new VibroSettings();
    private static final long DURATION_MS = 40;

    private Context context;
    private Vibrator vibrator;

    private VibroSettings() {
    }

    public static VibroSettings getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        if (!new SaveData(context, GameManager.getInstance().getGameName()).isVibro()) {
            return;
        }
        // The one-shot effect API exists from API 26; older versions take the duration in
        // milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(DURATION_MS);
        }
    }
}
