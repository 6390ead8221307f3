/*
 * Robolectric tests of the flash booster and the daily reward. Each test seeds a saved game in the
 * app's preferences, launches through AppDriver with sign-in cancelled, then presses the booster
 * button or taps the board, reading the activity's private fields by reflection. The daily reward
 * tests point TimeRequest at a local time server through a system property and wait for its
 * threads before checking dialogs. tearDown clears that property and stops the server so no later
 * test reaches it.
 */
package com.obbevel.blockouthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevel.blockouthd.ui.Board;
import com.obbevel.blockouthd.ui.BoardCell;
import com.obbevel.common.ui.BallCell;
import com.obbevel.common.ui.EmptyCell;
import com.obbevel.common.util.TimeRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import timeserver.TimeServer;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {
    /**
     * Started only by the daily reward tests and null in the others, which is why tearDown checks
     * it before calling stop.
     */
    private TimeServer server;

    @Before
    public void setUp() {
        // Clears the account, the Firebase sign-in, the Firestore cache and the purchase flag, so
        // a sign-in or purchase from one test cannot carry into the next.
        AppDriver.freshDevice();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never set the property; clearing an unset
        // system property does nothing.
        System.clearProperty(TimeRequest.URL_PROPERTY);
        if (server != null) server.stop();
    }

    /** Resumes a saved game at the level index, privacy already accepted, sign-in cancelled. */
    private static AppDriver startAt(int level, boolean tutorialDone, int boosters) {
        // With savedgame true the launch resumes at savedlevel, and privacy_accepted true means no
        // privacy dialog comes up, so no acceptPrivacy call is needed after the sign-in answer.
        SharedPreferences.Editor saved = RuntimeEnvironment.getApplication().getSharedPreferences("blockouthd", 0)
                .edit().putBoolean("savedgame", true).putInt("savedlevel", level).putLong("savedscore", 500)
                .putBoolean("privacy_accepted", true);
        if (tutorialDone) saved.putBoolean("flashtutorial", true);
        // A negative count leaves the key out so the app's own default applies:
        // flashTutorialAtLevel10 passes -1 and then expects 4 boosters.
        if (boosters >= 0) saved.putInt("flashboostercount", boosters);
        saved.commit();
        AppDriver app = new AppDriver().launch().answerSignIn(null);
        // Gives the window focus, then advances the main looper's clock by 3 s so work the start
        // posted with a delay has run before the test acts.
        app.controller.windowFocusChanged(true);
        AppDriver.idleFor(3000);
        return app;
    }

    private static int count(AppDriver app) {
        // The count comes from the activity's SavesHandler in the field "saves", not from the
        // preferences file.
        return ReflectionHelpers.<SavesHandler>getField(app.activity, "saves").getFlashBoosterCount();
    }

    private static boolean flashMode(AppDriver app) {
        return ReflectionHelpers.getField(app.activity, "isFlashBoosterEnabled");
    }

    private static View flash(AppDriver app) {
        return ReflectionHelpers.getField(app.activity, "flash");
    }

    /**
     * Builds a row-major, comma-separated list of cell class names. Two snapshots are equal only
     * when every cell kept its class, which lets a test prove its taps changed nothing.
     */
    private static String layout(Board board) {
        StringBuilder s = new StringBuilder();
        for (int row = 0; row < board.getRows(); row++)
            for (int col = 0; col < board.getCols(); col++)
                s.append(board.get(row, col).getCell().getClass().getSimpleName()).append(',');
        return s.toString();
    }

    /** Waits until the time requests have answered and runs their answers on the main looper. */
    private static void awaitTimeAnswer() throws InterruptedException {
        // Polls for at most 20 s. While any live thread is named "TimeRequest" it sleeps 20 ms and
        // drains the main looper, so answers those threads post are handled. The last idle catches
        // an answer posted just as the final thread ended. With no such thread the loop is
        // skipped.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("TimeRequest") && t.isAlive())) {
            Thread.sleep(20);
            AppDriver.idle();
        }
        AppDriver.idle();
    }

    @Test
    public void flashBoosterDestroysATappedBlock() {
        AppDriver app = startAt(10, true, 3);
        AppDriver.press(flash(app));
        assertTrue(flashMode(app));
        Board board = app.board();
        int blockRow = -1, blockCol = -1;
        for (int row = 0; row < board.getRows(); row++) {
            for (int col = 0; col < board.getCols(); col++) {
                BoardCell cell = board.get(row, col);
                if (!cell.onBoard()) continue;
                // While flash mode is on, every on-board cell shows its mFlash overlay.
                assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(cell, "mFlash").getVisibility());
                // Keeps only the first ball in row-major order.
                if (blockRow < 0 && cell.getCell() instanceof BallCell) {
                    blockRow = row;
                    blockCol = col;
                }
            }
        }
        // A result of -1 would mean no ball was found; the check also rules out row 0.
        assertTrue(blockRow > 0);
        assertTrue(app.tap(blockRow, blockCol));
        AppDriver.idleFor(1000);
        assertTrue(board.get(blockRow, blockCol).getCell() instanceof EmptyCell);
        // One use takes the count from 3 to 2, updates the badge text to match, and ends flash
        // mode.
        assertEquals(2, count(app));
        assertEquals("2", ((TextView) flash(app).findViewById(R.id.count)).getText().toString());
        assertFalse(flashMode(app));
    }

    @Test
    public void flashTutorialAtLevel10() {
        // Index 9 is the tenth level. The tutorial is still pending, and no booster count is
        // stored.
        AppDriver app = startAt(9, false, -1);
        Board board = app.board();
        assertEquals(4, count(app));
        assertNotNull(ReflectionHelpers.<View>getField(app.activity, "hand").getParent());
        String before = layout(board);
        // Before the booster is pressed, taps on a block and on the frame are both ignored, as the
        // unchanged layout shows.
        app.tap(3, 4);
        app.tap(0, 3);
        AppDriver.idleFor(1000);
        assertEquals(before, layout(board));
        AppDriver.press(flash(app));
        assertTrue(flashMode(app));
        assertNotNull(ReflectionHelpers.<View>getField(app.activity, "hand").getParent());
        // In flash mode the tutorial still refuses every cell but (3, 4), here (2, 1) and (0, 3).
        app.tap(2, 1);
        app.tap(0, 3);
        AppDriver.idleFor(1000);
        assertEquals(before, layout(board));
        app.tap(3, 4);
        AppDriver.idleFor(1000);
        assertTrue(board.get(3, 4).getCell() instanceof EmptyCell);
        // Finishing the tutorial drops the hand pointer, uses one of the 4 boosters, and stores
        // flashtutorial as true.
        assertNull(ReflectionHelpers.getField(app.activity, "hand"));
        assertEquals(3, count(app));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("blockouthd", 0)
                .getBoolean("flashtutorial", false));
        assertFalse(flashMode(app));
    }

    @Test
    public void dailyRewardShowsOnceADay() throws Exception {
        server = TimeServer.start();
        // The property is set before startAt so the launch's own time request already goes to this
        // server.
        System.setProperty(TimeRequest.URL_PROPERTY, server.url());
        AppDriver app = startAt(10, true, 3);
        awaitTimeAnswer();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward != null && reward.isShowing());
        // The number of dialogs shown so far, compared again after the second check.
        int shown = ShadowDialog.getShownDialogs().size();
        AppDriver.press(reward.findViewById(R.id.reward_dlg_get));
        assertFalse(reward.isShowing());
        // Collecting the reward adds one booster: 3 becomes 4, on the badge as well.
        assertEquals(4, count(app));
        assertEquals("4", ((TextView) flash(app).findViewById(R.id.count)).getText().toString());
        // A second check on the same day posts no new dialog, so the shown count stays the same.
        app.activity.checkDailyReward();
        awaitTimeAnswer();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noDailyRewardBelowLevel10() throws Exception {
        server = TimeServer.start();
        System.setProperty(TimeRequest.URL_PROPERTY, server.url());
        // Index 8, below the tenth level, so no reward dialog is expected even with the server
        // answering.
        startAt(8, true, 3);
        awaitTimeAnswer();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void withoutBoostersTheButtonDoesNothing() {
        AppDriver app = startAt(10, true, 0);
        ImageView icon = flash(app).findViewById(R.id.booster);
        // With zero boosters the button's icon is the button_flash_ad drawable and its count badge
        // is gone; a press then leaves flash mode off.
        assertEquals(R.drawable.button_flash_ad, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, flash(app).findViewById(R.id.count).getVisibility());
        AppDriver.press(flash(app));
        assertFalse(flashMode(app));
    }
}
