package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obbevel.blockouthd.R;
import com.obbevel.common.saves.SaveData;

import f9.MusicPlayer;

/**
 * The settings dialog: music, sound, vibration and reminder notifications, each kept in the game's
 * SaveData as soon as it is changed. The players read their setting when they play; a change of
 * the reminders is honoured by the game's next start.
 */
public class RecordHandler {
    /**
     * The stored values are read when each box is built and written on each change; this class
     * caches no copy of them.
     */
    private final SaveData saves;
    private final boolean pushSupported;

    /**
     * @param pushSupported whether the game has reminder notifications, which the dialog then
     *                      offers to turn off and on.
     */
    public RecordHandler(SaveData saves, boolean pushSupported) {
        this.saves = saves;
        this.pushSupported = pushSupported;
    }

    /**
     * @param backToMenu whether the menu should open again after the settings; this game passes
     *                   false.
     */
    public void showSettings(Activity activity, boolean backToMenu) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A twentieth of the screen width: on a 1080 px wide screen, 54 px at the sides, 27 px on
        // top and none below.
        int padding = activity.getResources().getDisplayMetrics().widthPixels / 20;
        layout.setPadding(padding, padding / 2, padding, 0);

        // The box is ticked from the stored value before its listener is attached, so opening the
        // dialog writes nothing back.
        CheckBox music = addOption(layout, R.string.settings_music, saves.isMusic());
        music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                saves.setMusic(checked);
                // Music also starts or stops at once; sound and vibration only take effect the
                // next time one plays.
                if (checked) {
                    MusicPlayer.getInstance().play();
                } else {
                    MusicPlayer.getInstance().stop();
                }
            }
        });
        CheckBox sound = addOption(layout, R.string.settings_sound, saves.isSound());
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                saves.setSound(checked);
            }
        });
        CheckBox vibro = addOption(layout, R.string.settings_vibro, saves.isVibro());
        vibro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                saves.setVibro(checked);
            }
        });
        // Without reminder support the option is not shown and the stored reminder value is left
        // as it is.
        if (pushSupported) {
            CheckBox notif = addOption(layout, R.string.settings_notif, saves.canPushNotif());
            notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // The game cancels or schedules the reminder work at its next start.
                    saves.setPushNotif(checked);
                }
            });
        }

        // OK only closes the dialog: every change was stored when its box was ticked, so there is
        // nothing to save or undo.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_title)
                .setView(layout)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    /**
     * Adds a box ticked as given to the end of the layout; the caller attaches the listener.
     */
    private CheckBox addOption(LinearLayout layout, int label, boolean checked) {
        CheckBox box = new CheckBox(layout.getContext());
        box.setText(label);
        box.setChecked(checked);
        layout.addView(box);
        return box;
    }
}
