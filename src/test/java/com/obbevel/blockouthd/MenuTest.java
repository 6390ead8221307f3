/*
 * Robolectric tests of the menu dialog opened from the header's menu button. Each test reaches the
 * board through AppDriver.startToBoard, opens the menu, clicks one entry, and checks the dialog,
 * started intent, fragment, sound or board that follows. openMenu recognises the menu by comparing
 * ShadowDialog's latest dialog before and after the press and looking for a menu_play view, and
 * returns null when no new menu came up. A test that forces a purchase resets the flag in a
 * finally block so it cannot leak into later tests.
 */
package com.obbevel.blockouthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obbevel.common.GameState;
import com.obbevel.common.ui.BallCell;

import f9.SoundPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import premium.PremiumHelperApi;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Set by each test, usually from AppDriver.startToBoard.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        AppDriver.freshDevice();
    }

    private View menuButton() {
        return ReflectionHelpers.getField(app.activity, "menu");
    }

    /** Presses the header's menu button; the menu dialog when it opened, else null. */
    private Dialog openMenu() {
        // A dialog counts as the menu only if it is new since the press, showing, and holds
        // menu_play. A refused press leaves the earlier dialog as the latest one and returns null.
        Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.press(menuButton());
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != before && dialog.isShowing()
                && dialog.findViewById(R.id.menu_play) != null ? dialog : null;
    }

    private Dialog click(int id) {
        // Opens a new menu for every entry, because most entries close the menu; a refused press
        // leaves menu null and the click throws.
        Dialog menu = openMenu();
        menu.findViewById(id).performClick();
        AppDriver.idle();
        return menu;
    }

    private Intent clickForIntent(int id) {
        click(id);
        // Takes the intent off the shadow's queue, so each call sees the intent of its own click.
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void menuButtonOpensTheMenuExceptDuringAMove() {
        app = AppDriver.startToBoard();
        // Just after a tap the push is still running and the menu press is refused. After a
        // one-second idle, setMoving(true) alone also refuses it.
        app.tap(0, 3);
        assertEquals(null, openMenu());
        AppDriver.idleFor(1000);
        GameState game = ReflectionHelpers.getField(app.activity, "game");
        game.setMoving(true);
        assertEquals(null, openMenu());
        game.setMoving(false);
        Dialog menu = openMenu();
        assertTrue(menu != null);
        // Closing with exit, and later with a touch outside at (-10, -10), both hide the menu and
        // leave the header button clickable again.
        menu.findViewById(R.id.exit).performClick();
        AppDriver.idle();
        assertFalse(menu.isShowing());
        assertTrue(menuButton().isClickable());

        menu = openMenu();
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        AppDriver.idle();
        assertFalse(menu.isShowing());
        assertTrue(menuButton().isClickable());
    }

    @Test
    public void soundTurnedOffInSettingsIsNotPlayedOnTheNextPush() {
        app = AppDriver.startToBoard();
        // The SoundPool is taken from the SoundPlayer singleton so its shadow can report which
        // sounds were played.
        SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(), "soundPool");
        app.tap(0, 3);
        AppDriver.idleFor(1000);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.push));

        click(R.id.menu_settings);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        // Finds the sound entry by its label and clicks it to switch sound off, then confirms with
        // the positive button.
        ArrayList<View> found = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(found,
                app.activity.getString(R.string.settings_sound), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Forgets the earlier push sound so the next check sees only the later push.
        shadowOf(pool).clearPlayed();
        app.tap(4, 6);
        AppDriver.idleFor(1000);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.push));
    }

    @Test
    public void helpShowsTheHelpText() {
        app = AppDriver.startToBoard();
        click(R.id.menu_help);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(app.activity.getText(R.string.help_content), shadowOf(help).getMessage());
    }

    @Test
    public void noAdsOffersPremiumThatStaysUnpaidAndAPurchaseShowsTheVipMenu() {
        app = AppDriver.startToBoard();
        Dialog menu = click(R.id.menu_about_noads);
        assertFalse(menu.isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The offer's view tagged "purchase" closes the offer, yet no purchase becomes active.
        offer.getWindow().getDecorView().findViewWithTag("purchase").performClick();
        assertFalse(offer.isShowing());
        assertFalse(PremiumHelperApi.hasActivePurchase());

        // With a purchase forced, the same menu hides the no-ads entry and shows the VIP texts on
        // the record and support entries.
        PremiumHelperApi.setPurchaseForTests(true);
        try {
            menu = openMenu();
            assertEquals(View.GONE, menu.findViewById(R.id.menu_about_noads).getVisibility());
            assertEquals(app.activity.getString(R.string.menu_highscores_vip),
                    ((TextView) menu.findViewById(R.id.menu_record)).getText().toString());
            assertEquals(app.activity.getString(R.string.contact_vip_support_title),
                    ((TextView) menu.findViewById(R.id.contact_support)).getText().toString());
        } finally {
            PremiumHelperApi.setPurchaseForTests(false);
        }
    }

    @Test
    public void restartStartsTheLevelAgain() {
        app = AppDriver.startToBoard();
        // The first push clears the ball at (5, 3). The menu_record entry then restarts the level
        // and brings back the balls at (5, 3) and (5, 4).
        app.tap(0, 3);
        AppDriver.idleFor(1000);
        assertFalse(app.board().get(5, 3).getCell() instanceof BallCell);
        click(R.id.menu_record);
        AppDriver.idleFor(1000);
        assertTrue(app.board().get(5, 3).getCell() instanceof BallCell);
        assertTrue(app.board().get(5, 4).getCell() instanceof BallCell);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        app = AppDriver.startToBoard();
        Intent scores = clickForIntent(R.id.menu_global);
        assertEquals(ScoresTab.class.getName(), scores.getComponent().getClassName());
        Intent privacy = clickForIntent(R.id.menu_privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.activity.getString(R.string.ph_privacy_policy_link), privacy.getDataString());
        Intent terms = clickForIntent(R.id.menu_tos);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(app.activity.getString(R.string.ph_terms_link), terms.getDataString());
        Intent mail = clickForIntent(R.id.contact_support);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.activity.getString(R.string.ph_support_email), mail.getDataString());
        // Cancels the latest dialog so it does not stay up when the next menu opens.
        ShadowDialog.getLatestDialog().cancel();
        Intent share = clickForIntent(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(R.id.menu_rate);
        // The rate entry adds a fragment tagged "rate" to the activity.
        assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("rate") != null);
    }

    @Test
    public void accountButtonsFollowTheSignIn() {
        app = AppDriver.startToBoard();
        Dialog menu = openMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.delete_account).getVisibility());
        // The signed-out activity is destroyed before a signed-in launch, so each menu belongs to
        // its own activity.
        app.controller.destroy();

        app = new AppDriver().launch().answerSignIn(new GoogleSignInAccount("player@example.com")).acceptPrivacy();
        menu = openMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_out_button).getVisibility());
        // Only the signed-in menu offers delete_account, and its intent opens BLOCKOUT_DELETE_URL.
        Intent delete = clickForIntent(R.id.delete_account);
        assertEquals(Intent.ACTION_VIEW, delete.getAction());
        assertEquals(BlockOutHD.BLOCKOUT_DELETE_URL, delete.getDataString());
    }
}
