/*
 * Robolectric tests of progress kept in Firestore under users_game_progress. Each test seeds local
 * preferences and/or Progress documents, puts fake Google accounts on the device, launches through
 * AppDriver, and compares the activity's GameState, the preferences and the stored documents. With
 * an account on the device the launch signs in without the sign-in screen; without one it asks for
 * that screen. A second install is simulated by clearing preferences, the Firestore cache and the
 * Firebase sign-in between two launches. The last test runs SaveStateWorker directly with
 * hand-built WorkerParameters.
 */
package com.obbevel.blockouthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.obbevel.blockouthd.util.Progress;
import com.obbevel.blockouthd.util.SaveStateWorker;
import com.obbevel.common.GameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Set by signOut so a test can read the document stored for the signed-out user.
     */
    private String uid;

    @Before
    public void setUp() {
        AppDriver.freshDevice();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("blockouthd", Context.MODE_PRIVATE);
    }

    /**
     * A resumable save at the given level index, score and booster count, with privacy already
     * accepted.
     */
    private static void savedAt(int level, long score, int flash) {
        prefs().edit().putBoolean("savedgame", true).putInt("savedlevel", level).putLong("savedscore", score)
                .putInt("flashboostercount", flash).putBoolean("privacy_accepted", true).commit();
    }

    private static DocumentReference doc(String id) {
        return FirebaseFirestore.getInstance().collection("users_game_progress").document(id);
    }

    private static Progress stored(String id) {
        // Maps the stored document onto a Progress so the tests can compare its getters.
        return doc(id).get().getResult().toObject(Progress.class);
    }

    private static GameState game(AppDriver app) {
        return ReflectionHelpers.getField(app.activity, "game");
    }

    /** The uid Firebase gives this account: signs it in once the way the app does, then leaves the account on the device, signed out. */
    private static String uidOf(String email) {
        // The first launch signs in silently with this account, and its uID is the Firebase uid.
        GoogleSignIn.addAccount(new GoogleSignInAccount(email));
        AppDriver app = new AppDriver().launch().acceptPrivacy();
        String uid = app.activity.uID;
        app.controller.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        // The account is put on the device again so the test's next launch finds it. Clearing the
        // preferences drops the save and the privacy flag this launch wrote.
        GoogleSignIn.addAccount(new GoogleSignInAccount(email));
        prefs().edit().clear().commit();
        return uid;
    }

    @Test
    public void offlineStartTakesTheLastCachedProgress() {
        // Two cached documents. The offline start is expected to take the second, level 4 with
        // score 500, not the first, level 2 with score 100.
        doc("x").set(new Progress(100, 2, 1, false, false));
        doc("y").set(new Progress(500, 4, 3, false, true));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver app = new AppDriver().launch().acceptPrivacy();
        assertEquals(4, game(app).getLevel());
        assertEquals(500, prefs().getLong("savedscore", 0));
    }

    @Test
    public void silentSignInMergesTheServerProgress() {
        String uid = uidOf("a@example.com");
        doc(uid).set(new Progress(300, 6, 5, false, true));
        // Drops the local Firestore cache so the launch cannot take the document from it.
        FirebaseFirestore.getInstance().clearPersistence();
        // Local progress is level 2, score 900, 1 booster. The server has level 6, score 300, 5
        // boosters with the tutorial flag. The assertions expect the server's level, boosters and
        // flag, but the local score 900 over 300.
        savedAt(2, 900, 1);
        AppDriver app = new AppDriver().launch();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(6, game(app).getLevel());
        assertEquals(900, prefs().getLong("savedscore", 0));
        assertEquals(5, prefs().getInt("flashboostercount", 0));
        assertTrue(prefs().getBoolean("flashtutorial", false));
    }

    @Test
    public void cancelledSignInStartsTheGame() {
        AppDriver app = new AppDriver().launch();
        // 10012 is the request code of the sign-in screen the start asks for.
        assertEquals(10012, shadowOf(app.activity).peekNextStartedActivityForResult().requestCode);
        app.answerSignIn(null).acceptPrivacy();
        // Cancelling records SignInWasCancelled and still starts a new game at level index 0.
        assertTrue(prefs().getBoolean("SignInWasCancelled", false));
        assertTrue(app.activity.gameAlreadyStarted);
        assertEquals(0, game(app).getLevel());
    }

    @Test
    public void progressStoredOnStopIsRestoredByAnotherInstall() {
        savedAt(3, 1234, 2);
        AppDriver first = new AppDriver().launch().answerSignIn(new GoogleSignInAccount("b@example.com"));
        assertTrue(first.activity.gameAlreadyStarted);
        // Pause and stop without destroy, so the stop path alone must store level 3 and score 1234
        // for this account.
        first.controller.pause().stop();
        prefs().edit().clear().commit();
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseAuth.getInstance().signOut();
        GoogleSignIn.addAccount(new GoogleSignInAccount("b@example.com"));
        // The second install has no local save, so level 3 and score 1234 can only come from the
        // document stored at the first stop.
        AppDriver second = new AppDriver().launch().acceptPrivacy();
        assertEquals(3, game(second).getLevel());
        assertEquals(1234, prefs().getLong("savedscore", 0));
    }

    /** Starts at level 5 signed in with the device's account, opens the menu from the header, signs out. */
    private Dialog signOut(AppDriver app, String email) {
        GoogleSignIn.addAccount(new GoogleSignInAccount(email));
        savedAt(5, 777, 0);
        uid = app.launch().activity.uID;
        // The header button sits in the activity field "menu".
        AppDriver.press(ReflectionHelpers.getField(app.activity, "menu"));
        AppDriver.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.sign_out_button).performClick();
        AppDriver.idle();
        return menu;
    }

    @Test
    public void signOutStoresProgressAndForgetsTheAccount() {
        AppDriver app = new AppDriver();
        Dialog menu = signOut(app, "c@example.com");
        // The stored document holds the saved level index 5 as its total games, and the score 777.
        assertEquals(5, stored(uid).getSavedTotalGames());
        assertEquals(777, stored(uid).getTotalScore());
        assertNull(GoogleSignIn.getLastSignedInAccount(app.activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sign_out_button).getVisibility());
    }

    @Test
    public void anotherAccountSignedInAfterSignOutGetsItsOwnDocument() {
        // No notification permission request, so the sign-in screen is the next activity asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppDriver app = new AppDriver();
        ViewGroup signIn = signOut(app, "d@example.com").findViewById(R.id.sign_in_button);
        signIn.getChildAt(0).performClick(); // SignInButton hands its inner button's click to the listener
        AppDriver.idle();
        app.answerSignIn(new GoogleSignInAccount("e@example.com"));
        // The uid of the second account, whose own document gets level 5 when the activity stops.
        String other = FirebaseAuth.getInstance().getCurrentUser().getUid();
        app.controller.pause().stop();
        assertEquals(5, stored(other).getSavedTotalGames());
    }

    @Test
    public void knownUserWhoseAccountLacksTheScopesSignsInAgain() {
        GoogleSignIn.addAccount(new GoogleSignInAccount("f@example.com"));
        // A full first run signs in with this account and leaves it as the last signed-in account.
        new AppDriver().launch().acceptPrivacy().controller.pause().stop().destroy();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication());
        // Empties the account's granted scopes so it no longer has the games scopes.
        ReflectionHelpers.<Set<?>>getField(account, "granted").clear();
        AppDriver app = new AppDriver().launch();
        assertTrue(app.activity.gameAlreadyStarted);
        // The relaunch still starts the game, and the account holds the games scopes again, which
        // requires a new sign-in.
        assertTrue(GoogleSignIn.hasPermissions(account, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray()));
    }

    private static ListenableWorker.Result runWorker(Data input) {
        // Only the id and the input data are real; every other parameter is empty or null.
        return new SaveStateWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), input,
                List.of(), null, 0, null, null, null, null, null)).doWork();
    }

    @Test
    public void saveStateWorkerWritesUnderTheUid() {
        Data.Builder input = new Data.Builder().putLong(Progress.TotalScoreKey, 4200).putInt(Progress.SavedTotalGamesKey, 8)
                .putInt(Progress.FlashCountKey, 2).putBoolean(Progress.NoAdsKey, true).putBoolean(Progress.FlashTutorialKey, true);
        // Without a FirebaseUID key the worker fails. With "w1" it succeeds and writes every input
        // value into document w1.
        assertEquals(ListenableWorker.Result.failure(), runWorker(input.build()));
        assertEquals(ListenableWorker.Result.success(), runWorker(input.putString("FirebaseUID", "w1").build()));
        Progress progress = stored("w1");
        assertEquals(4200, progress.getTotalScore());
        assertEquals(8, progress.getSavedTotalGames());
        assertEquals(2, progress.getFlashCount());
        assertTrue(progress.getNoAds());
        assertTrue(progress.isFlashTutorialNeeded());
    }
}
