package x8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;

import t8.GameManager;

/**
 * Shows the game's dialogs on the running game's activity.
 */
public class DialogUtils {
    private DialogUtils() {
    }

    /**
     * Shows the dialog unless the game's activity is finishing (a window can no longer be added
     * then).
     */
    public static void show(Dialog dialog) {
        // The check uses the game's activity, not the dialog's own context.
        Activity activity = GameManager.getInstance().getActivity();
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows an information dialog with the given title, text and closing button. With html set the
     * text resource is read as HTML, otherwise it is shown as it is.
     */
    public static void showInfo(int title, int text, int ok, boolean html) {
        // Built on the host's context, but shown only under the check in show.
        Context context = GameManager.getInstance().getHost().getContext();
        // This Html.fromHtml form needs API 24. Without html, styled text from the resource is
        // kept.
        CharSequence message = html
                ? Html.fromHtml(context.getString(text), Html.FROM_HTML_MODE_LEGACY)
                : context.getText(text);
        // The null listener makes the button just close the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, null)
                .create();
        show(dialog);
    }

    /**
     * The duel entry of the menu. This game has no duel mode: the menu offers it only while inMenu
     * is set, which the game never sets, so there is nothing to open.
     */
    public static void openDuel() {
    }
}
