package com.obbevel.blockouthd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.obbevel.blockouthd.ui.Board;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import premium.PremiumHelperApi;

/**
 * Test helper: starts the app as Android launches it, plays the host's part (the sign-in screen,
 * the privacy dialog) and touches the board.
 */
public final class AppDriver {
    public ActivityController<BlockOutHD> controller;
    public BlockOutHD activity;

    /** A fresh device: no account, no purchase, nothing cached, nobody signed in to Firebase. */
    public static void freshDevice() {
        // Each test class calls this in setUp, so no account, sign-in, cache or purchase carries
        // over from the test before.
        GoogleSignIn.addAccount(null);
        FirebaseAuth.getInstance().signOut();
        FirebaseFirestore.getInstance().clearPersistence();
        PremiumHelperApi.setPurchaseForTests(false);
    }

    /** Launches the launcher activity from the manifest and runs its start until the looper is idle. */
    public AppDriver launch() {
        // The launcher intent from the manifest gives the activity the same intent a start from
        // the home screen would.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(BlockOutHD.class, intent).setup();
        activity = controller.get();
        // Runs the work the start posted, so callers can find the sign-in request or the privacy
        // dialog.
        idle();
        return this;
    }

    /** Answers the sign-in screen the start asked for: the account, or a cancel when null. */
    public AppDriver answerSignIn(GoogleSignInAccount account) {
        // This takes the request off the queue. It is null, and the next line throws, when the
        // start asked for no activity for a result.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                GoogleSignIn.signInResultIntent(account));
        idle();
        return this;
    }

    /** Accepts the privacy dialog of the first start, when it is up. */
    public AppDriver acceptPrivacy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Does nothing when no dialog is showing, so it also fits starts where privacy was
        // accepted before.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idle();
        return this;
    }

    /** A first start up to the board: sign-in cancelled, privacy accepted. */
    public static AppDriver startToBoard() {
        // Sign-in is answered before privacy because the start asks for sign-in first.
        return new AppDriver().launch().answerSignIn(null).acceptPrivacy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public Board board() {
        return ReflectionHelpers.getField(activity, "board");
    }

    public GridView grid() {
        return ReflectionHelpers.getField(activity, "gridView");
    }

    /** Touches the grid at the middle of the cell (row, col), mapped as the grid's own touch handler maps it. */
    public boolean tap(int row, int col) {
        GridView grid = grid();
        Board board = board();
        int paddingX = ReflectionHelpers.getField(activity, "paddingX");
        int fieldPadding = activity.fieldPadding;
        // Example with 7 columns: width 1000, paddingX 60, fieldPadding 20 gives (1000 - 60 - 40)
        // / 7 = 128.6 px per cell. The height counts only the top padding.
        float cellWidth = (grid.getWidth() - paddingX - fieldPadding * 2) / (float) board.getCols();
        float cellHeight = (grid.getHeight() - (grid.getPaddingTop() + fieldPadding * 2)) / (float) board.getRows();
        // paddingX / 2 is integer division, so for an odd paddingX the half pixel is dropped, as
        // the grid's left padding drops it.
        float x = paddingX / 2 + fieldPadding + (col + 0.5f) * cellWidth;
        float y = grid.getPaddingTop() + fieldPadding + (row + 0.5f) * cellHeight;
        long now = SystemClock.uptimeMillis();
        // Only the DOWN result is returned. The UP follows 50 ms later at the same point.
        boolean handled = grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return handled;
    }

    /** A click as the game's buttons take it: animateButton answers DOWN then UP. */
    public static void press(View view) {
        // (1, 1) lies inside any view of at least 2 x 2 px.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
