package scores;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obbevel.blockouthd.R;
import com.obbevel.common.saves.SaveData;
import com.obbevel.common.util.ScoreUtils;

/**
 * One tab of the scores screen: a table of the scores kept on this device. The tab of the game
 * type the game asked for (the stored score tab) shows this device's row with the saved score and
 * level; the other tabs show the header only.
 */
public class ScoreTabView extends TableLayout {
    /**
     * Used as the stored tab when the game has stored none.
     */
    private static final String DEFAULT_TAB = "classic";
    private static final String SAVED_SCORE = "savedscore";
    private static final String SAVED_LEVEL = "savedlevel";

    public ScoreTabView(Context context, String gameName, String tag, String deviceId, String levelDesc) {
        super(context);
        // All columns share the spare width evenly.
        setStretchAllColumns(true);
        // The id column shrinks to the screen width: a long device id wraps instead of pushing the
        // level column off the screen.
        setColumnShrinkable(0, true);
        // A 40th of the screen width. For example, 1080 px gives 27 px on each side.
        int padding = context.getResources().getDisplayMetrics().widthPixels / 40;
        setPadding(padding, padding, padding, padding);

        // The header row is always there, also on tabs without data.
        addRow(context.getString(R.string.scores_id), context.getString(R.string.scores_score), levelDesc);

        SaveData saves = new SaveData(context, gameName);
        String storedTab = saves.getScoreTab() == null ? DEFAULT_TAB : saves.getScoreTab();
        // Only the stored tab gets this device's row.
        if (storedTab.equals(tag)) {
            // The game keeps a 0-based level index and shows it one higher.
            int level = saves.getIntParam(SAVED_LEVEL, 0) + 1;
            addRow(deviceId, String.valueOf(savedScore(saves)), String.valueOf(level));
        }
    }

    /**
     * The saved score read as the game reads it when it restores a level: a negative long is
     * shifted up by 2^32 - 1, and a zero falls back to the int that older versions stored.
     */
    private static long savedScore(SaveData saves) {
        long score = saves.getLongParam(SAVED_SCORE, 0L);
        if (score < 0) {
            // For example, -1 - (-2147483648) + 2147483647 gives 4294967294.
            score = score - Integer.MIN_VALUE + Integer.MAX_VALUE;
        }
        // A long of 0, also when none is saved, falls back to the old int key of the same name.
        // There an int of -1 gives 4294967295.
        if (score == 0) {
            score = ScoreUtils.toLongScore(saves.getIntParam(SAVED_SCORE, 0));
        }
        return score;
    }

    private void addRow(String id, String score, String level) {
        TableRow row = new TableRow(getContext());
        row.addView(cell(id));
        row.addView(cell(score));
        row.addView(cell(level));
        addView(row);
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // A 60th of the screen width. For example, 1080 px gives 18 px.
        int padding = getContext().getResources().getDisplayMetrics().widthPixels / 60;
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
