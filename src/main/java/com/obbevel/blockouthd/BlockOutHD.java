/*
 * Runs a sliding-brick matching game on a grid whose outer ring holds bricks. Tapping a border
 * brick slides it inward until it meets a BlockCell, a new brick of the previewed type refills
 * that border slot, and any orthogonal group of three or more same-type inner cells (BONUS_0
 * joining any group) is cleared for points. A level ends when no BallCell is left inside and the
 * game is over when every inner cell next to the border is taken; levels 1 to 10 use fixed layouts
 * and later ones random balls whose type count and bonus odds grow with the level. Level and score
 * go to the saves store as each level ends and when cloud progress is merged, so a restart after
 * game over replays the last saved level. Start-up runs silent Google sign-in, Firebase
 * authentication and a Firestore load that keeps the larger of local and cloud values, and that
 * load's callback is what first starts the game; the activity also handles tutorials, the flash
 * booster, WorkManager notifications and the menu dialog.
 */
package com.obbevel.blockouthd;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import a9.Level;

import bd.LinkOpener;

import c9.Analytics;

import cc.AdCallback;
import cc.AdError;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.obbevel.blockouthd.ui.Board;
import com.obbevel.blockouthd.ui.BoardCell;
import com.obbevel.blockouthd.ui.BoosterButton;
import com.obbevel.blockouthd.util.AdManager;
import com.obbevel.blockouthd.util.PhUtils;
import com.obbevel.blockouthd.util.Progress;
import com.obbevel.common.ActivityHost;
import com.obbevel.common.GameState;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.ui.BallCell;
import com.obbevel.common.ui.BlockCell;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.ElementFactory;
import com.obbevel.common.ui.ElementType;
import com.obbevel.common.ui.EmptyCell;
import com.obbevel.common.ui.WallCell;
import com.obbevel.common.util.ScoreUtils;
import com.obbevel.common.util.TimeRequest;
import com.obbevel.notification.NotificationWorker;
import com.obbevel.notification.RecordPush;
import com.shobhitpuri.custombuttons.GoogleSignInButton;

import app.dialogs.RecordHandler;

import e9.ScoreScreen;

import f9.MusicPlayer;
import f9.SoundId;
import f9.SoundPlayer;

import h9.VibroSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import of.ErrorLog;

import t8.GameManager;

import v8.Animations;

import wc.RelaunchListener;
import wc.RelaunchResult;

import x8.ButtonLayouts;
import x8.DialogUtils;

/**
 * Implements RelaunchListener so that onRelaunchComplete can start silent sign-in, whose progress
 * load is what first calls startGame.
 */
public class BlockOutHD extends ObbevelActivity implements RelaunchListener {

    //PUBLIC
    public final static String GAME_NAME = "blockouthd";
    public final static String BLOCKOUT_DELETE_URL = "https://accounts.example/blockout/delete";
    /**
     * Column count of the playing grid: start builds Board(size + 1, size) and initGameField gives
     * the GridView size columns, so changing it resizes the whole field, border ring included.
     */
    public static int size = 7;
    public RelativeLayout l;
    /**
     * When true, updateHeader adds debug taps: tapping the level number jumps straight to
     * finishEndLevel and tapping the score resets the total games count and restarts.
     */
    public static boolean TEST_MODE = false;
    public static String GAME_TYPE_CLASSIC = "classic";
    public static String GAME_TYPE_UNLIM = "unlim";
    public static String GAME_TYPE_LEVEL100 = "level100";
    public static final int TEXT_SIZE = 18;
    public static int LEVEL_STATUS_NOT_COMPLETE = -1;
    public static int LEVEL_STATUS_NO_MOVES = 1;
    public int posColor = Color.GREEN;
    public int levelColor = Color.WHITE;
    public int gameMode = 100;
    /**
     * Base number of ball types genRandomType draws from; getAddonBalls widens the range as the
     * level grows.
     */
    private int elemsTypesCount = 3;
    private Board board = null;
    /**
     * Level, score and moving flag of the current run. start replaces it with a fresh GameState,
     * and every cell built afterwards is given the new instance.
     */
    private GameState game = new GameState(this);
    /**
     * Saves keys: the saved level index, the saved score, a flag set on each restore, and a flag
     * set once any level has been recorded, which isShowBasicTutorial checks.
     */
    private final static String GAME_LEVEL = "savedlevel";
    private final static String GAME_SCORE = "savedscore";
    private final static String GAME_RESTORED = "gamerestored";
    private final static String GAME_SAVED = "savedgame";
    private BoosterButton flash;
    /**
     * True while the flash booster is armed; the grid's touch handler then destroys the touched
     * cell instead of sliding a brick. flash() toggles it and updateBoosters clears it.
     */
    private boolean isFlashBoosterEnabled = false;
    private LinearLayout scoreLayout;
    boolean promoDialog = false;
    /**
     * Denominators for bonus odds in genRandomType from level index 100 on; a draw hits when a
     * random int in [0, FREQ) equals 1, so BONUS_1 has about 1 chance in 20 and BONUS_0 about 1 in
     * 15.
     */
    private final static int BOMB_FREQ = 20;
    private final static int MULTI_FREQ = 15;
    private int levelsPerSession = 1;
    private boolean firstSession = false;
    /**
     * Ordered first-session step names for instant sessions; an event string is the step index
     * followed by the tag, and signInSilently appends Success or Failure to the tag at the current
     * step in place.
     */
    private ArrayList<String> instantFirstSessionAnalyticsTags = new ArrayList<String>() {
        {
            add("FirstInit");
            add("GoogleSilentSignInStart");
            add("GoogleSilentSignIn");
            add("TutorialStart");
            add("Tap1Tutorial");
            add("Tap2Tutorial");
            add("ShowFieldLevel2");
            add("TapAnyFirstCellLevel2");
            add("Level10Login");
        }
    };
    private ArrayList<String> instantFirstSessionEvents = new ArrayList<>();
    /**
     * Index of the next instant first-session step in the tag list; -1 means tracking is off or
     * finished.
     */
    private int instantFirstSessionAnalyticsStep = -1;
    private ViewFlipper flipper2;
    private TextView levelView;
    private AutoResizeTextViewNew pointsString;
    private LinearLayout splashLayout;
    private ResourceHandler resHandler;
    View black;
    AlphaAnimation blackScreen;
    String ART_MODE = "artMode";
    String ART_MODE_NEW = "artModeNew";
    boolean justStarted = true;
    GridView gridView = null;
    LinearLayout boostersLayout = null;
    int fieldPadding = 0;
    ImageView hand = null;
    ElementType nextType;
    ImageView nextView;
    /**
     * Which hand animation animateTutorialHand draws and the step inside it; runLevel1Help and
     * runFlashHelp reset both, taps on the right targets advance the step.
     */
    TutorialType tutorialType = TutorialType.Basic;
    int tutorialStep = 0;
    /**
     * Saves key that becomes true when the flash tutorial is finished; while it is true
     * isShowFlashTutorial returns false.
     */
    private final static String FLASH_TUTORIAL = "flashtutorial";
    private final Handler mHandler = new Handler();
    private ImageView menu = null;
    boolean showInterOnEnd = true;

    //Combo
    int combo = 0;
    /**
     * Stays true while every clear in the level has contained a BallCell; a clear without one sets
     * it false, and endLevel pays the fast bonus only while it holds.
     */
    boolean fastBlockOut = true;

    Handler handler = new Handler();

    GoogleSignInAccount signedInAccount = null;
    /**
     * Set inside startGame's privacy callback; decides whether a later progress load restarts the
     * game or only refreshes the score, and gates the progress writes in onStop.
     */
    boolean gameAlreadyStarted = false;

    FirebaseAuth mAuth;
    GoogleSignInOptions signInOptions;
    AutoResizeTextViewNew tutorialInfo;
    /**
     * Cached Firestore reference to the signed-in user's progress document; setUID drops it when
     * the id changes so getDocument rebuilds it for the new id.
     */
    private DocumentReference progress;
    FirebaseFirestore db;
    /**
     * Set as soon as signInSilently runs so onRelaunchComplete does not start a second silent
     * sign-in.
     */
    boolean signInStarted = false;
    int sign_in_required_num = 0;
    FirebaseUser user = null;
    /**
     * Firebase user id that names the progress document; only setUID assigns a non-empty value and
     * sign-out nulls it.
     */
    String uID;
    boolean reward = false;

    /**
     * Sets up helpers, notification scheduling and the splash image but does not start play; the
     * game is started later by a progress-load callback through startGame.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        setContentView(R.layout.main);
        // mainGameView has to be set before initCommonUtils, because initResHandler sets its
        // background and would fail on a null view.
        mainGameView = findViewById(R.id.main);
        setWindowFlags();
        initCommonUtils();

        // isInstant returns false in this class, so this branch runs and the instant branch below
        // does not.
        if (!isInstant()) {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // A running RecordPush service is stopped and scheduling is handed to
            // askForNotification, which uses WorkManager; the service is identified by comparing
            // class names.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (RecordPush.class.getName().equals(service.service.getClassName())) {
                    System.out.println("TestGame  " + service.service.getClassName());
                    Intent intent = new Intent(this, RecordPush.class);
                    intent.putExtra("gamename", GAME_NAME);
                    intent.putExtra("classname", "com.obbevel.blockouthd.BlockOutHD");
                    stopService(intent);
                    askForNotification();
                }
            }

            // First launch only: the flag is cleared at once so later launches skip this, music
            // starts off, pushes are allowed, and the notification request follows.
            if (saves.getBooleanParam("firstStart", true)) {
                saves.setBooleanParam("firstStart", false);
                saves.setMusic(false);
                saves.setPushNotif(true);
                if (saves.canPushNotif()) askForNotification();
            }
            // Re-requests when pushes are allowed but an earlier denial marked them stopped. When
            // pushes are off, every WorkManager job of the app is cancelled, the stopped flag is
            // set and the reward time is blanked; a failure there is only printed.
            if (saves.canPushNotif() && saves.getBooleanParam("pushstopped", false))
                askForNotification();
            else if (!saves.canPushNotif())
                try {
                    WorkManager.getInstance(this).cancelAllWork();
                    saves.setBooleanParam("pushstopped", true);
                    saves.setStringParam("reward_notif_time", " ");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        } else if (isInstant()) {
            saves.setPushNotif(false);
            firstSession = saves.getBooleanParam("firstStart", true);
            saves.setBooleanParam("firstStart", false);
            if (firstSession) {
                saves.setMusic(false);
                instantFirstSessionAnalyticsStep = 0;
                addInstantFirstSessionEventToQueue(instantFirstSessionAnalyticsStep);
            }
        }
        // These metrics size nearly every view built later (header, grid, dialogs, hand), so they
        // must be read before any layout method runs.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        l = (RelativeLayout) findViewById(R.id.l);

        black = findViewById(R.id.blackscreen);
        // A 500 ms fade to black that reverses once, 1000 ms in total; setBlackScreen uses the
        // fully black moment halfway through to swap the board unseen.
        blackScreen = new AlphaAnimation(0, 1);
        blackScreen.setDuration(500);
        blackScreen.setRepeatMode(Animation.REVERSE);
        blackScreen.setRepeatCount(1);

        splashLayout = (LinearLayout) findViewById(R.id.l2);
        ImageView image = new ImageView(this);
        // The splash depends on the art set; out-of-memory and other errors while decoding are
        // swallowed, leaving the splash layout without an image.
        try {
            if (resHandler.isNewArt())
                image.setImageBitmap(getSafeBitmap(R.drawable.label2, displayMetrics.widthPixels, displayMetrics.heightPixels));
            else
                image.setImageBitmap(getSafeBitmap(R.drawable.label, displayMetrics.widthPixels, displayMetrics.heightPixels));
            transfromImageToFullScreen(image);
        } catch (OutOfMemoryError e) {
        } catch (Exception ee) {
        }
        TableLayout.LayoutParams imageparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        splashLayout.addView(image, imageparams);
    }

    /**
     * Schedules the daily notification worker, passing the game and activity names as input data.
     */
    private void sendNotification() {
        Data.Builder builder = new Data.Builder();
        builder.putString("classname", "com.obbevel.blockouthd.BlockOutHD");
        builder.putString("gamename", GAME_NAME);
        // Repeats every 24 hours with a first run 24 hours after scheduling.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationWorker.class, 24, TimeUnit.HOURS).
                setInitialDelay(24, TimeUnit.HOURS).
                setInputData(builder.build()).
                build();
        // Unique work with KEEP means repeated calls from onCreate or the permission result leave
        // an existing schedule untouched instead of restarting its 24-hour clock.
        WorkManager.getInstance(BlockOutHD.this).enqueueUniquePeriodicWork("blockouthd_notification", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * On API 33 and later scheduling needs POST_NOTIFICATIONS; the permission is only requested
     * when the user has not stopped pushes, and the answer arrives in onRequestPermissionsResult
     * with code 2002. Without the permission nothing is scheduled here.
     */
    private void askForNotification() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                boolean notifDisabled = saves.getBooleanParam("pushstopped", false);
                if (!notifDisabled)
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2002);
            }
        }
        if (granted) {
            saves.setBooleanParam("pushstopped", false);
            sendNotification();
        }
    }

    /**
     * Order matters: saves must exist before initResHandler reads the art mode from it, and
     * AdManager receives the same saves instance.
     */
    private void initCommonUtils() {
        saves = new SavesHandler(this, GAME_NAME);
        initResHandler();
        GameManager.init(this, this, GAME_NAME);
        SoundPlayer.getInstance().init(this);
        MusicPlayer.getInstance().init(this, getMusicMainResource());
        VibroSettings.getInstance().init(this);
        Analytics.getInstance().startSession();
        AdManager.initInstance(this, saves);
    }

    /**
     * Creates the RecordHandler used by the settings dialog before the base class sets up ads;
     * startGame calls it right before start(false).
     */
    @Override
    public void initAdHandler() {
        recordHandler = new RecordHandler(saves, true);
        if (displayMetrics.heightPixels >= 320) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
        }
        super.initAdHandler();
    }

    /**
     * Host gesture hooks for two-cell and single-click input; this board takes its input from the
     * GridView touch handler built in initGameField instead.
     */
    @Override
    public boolean performTwoSelectAction(Cell c1, Cell c2) {
        return false;
    }

    @Override
    public boolean processSingleClickDown(Cell c1) {
        return true;
    }

    @Override
    public boolean processSingleClickUp() {
        return false;
    }

    @Override
    public boolean processSingleClickCancel() {
        return false;
    }

    /**
     * Every instant-only branch in this class is gated on this value.
     */
    @Override
    public boolean isInstant() {
        return false;
    }

    /**
     * Walks only the inner ring, rows 1 and rows-2 and columns 1 and cols-2. A slide always ends
     * on a ring cell or stops before one, so once every ring cell holds an element or bonus no
     * brick can enter and the game is over.
     */
    public boolean isNoMoves() {
        // no free cell left along the inner border
        for (int row = 1; row < board.getRows() - 1; row++)
            for (int col = 1; col < board.getCols() - 1; col++) {
                if (row == 1 || col == 1 || row == board.getRows() - 2 || col == board.getCols() - 2) {
                    if (!board.isElemAt(row, col) && !board.isBonusAt(row, col))
                        return false;
                }
            }
        return true;
    }

    /**
     * While moves remain any cell counts; once none remain only cells on the inner ring count,
     * which isMovePossible uses to add solution cells to its move count.
     */
    private boolean isForMove(BoardCell cell) {
        if (!isNoMoves()) return true;
        if (cell.getRow() == 1 || cell.getCol() == 1 || cell.getRow() == board.getRows() - 2 || cell.getCol() == board.getCols() - 2)
            return true;
        return false;
    }

    /**
     * Looks only for BallCell inside the border; bricks left by moves do not count, so a level can
     * end with bricks still on the field.
     */
    public boolean isFieldEmpty() {
        for (int row = 1; row < board.getRows() - 1; row++)
            for (int col = 1; col < board.getCols() - 1; col++) {
                if (board.get(row, col).getCell() instanceof BallCell) {
                    return false;
                }
            }
        return true;
    }

    /**
     * Also requires no BlockCell inside, so only a field free of balls and moved bricks earns
     * endLevel's clear bonus.
     */
    public boolean isFieldTotalEmpty() {
        for (int row = 1; row < board.getRows() - 1; row++)
            for (int col = 1; col < board.getCols() - 1; col++) {
                if (board.get(row, col).getCell() instanceof BallCell || board.get(row, col).getCell() instanceof BlockCell)
                    return false;
            }
        return true;
    }

    /**
     * Excludes BONUS_1 so getSolutions does not flood-fill from those cells; they are handled in
     * its second pass.
     */
    public boolean isElemAtAndNoBonus(int row, int col) {
        Cell cell = board.get(row, col).getCell();
        return cell != null && cell.isElement() && cell.getElementType() != ElementType.BONUS_1;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Shrinks the text size one pixel at a time until the measured text fits the view's layout
     * width minus a 24th of the screen width. The layout width must be an explicit pixel size for
     * the bound to be positive.
     */
    public float correctWidth(TextView tv) {
        int width = tv.getLayoutParams().width;
        int maxWidth = width - (displayMetrics.widthPixels / 24);

        Paint paint = new Paint();
        Rect bounds = new Rect();

        paint.setTypeface(tv.getTypeface());
        float textSize = tv.getTextSize();
        paint.setTextSize(textSize);
        String text = tv.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);
        while (bounds.width() > maxWidth) {
            textSize--;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        return textSize;
    }

    public int getNextElems() {
        return 0;
    }

    @Override
    protected int getDescMain() {
        return R.string.level_desc;
    }

    /**
     * Returns false on every path. When findSolutions finds nothing the end checks run at once
     * with init false; otherwise destruction is under way and its delayed runnable calls
     * finishSolutions(true) itself.
     */
    public boolean checkSolutions(boolean init) {
        if (!findSolutions()) {
            return finishSolutions(false);
        }
        return false;
    }

    /**
     * Decides what follows a settled board: no free ring cell means game over, no BallCell left
     * means the level ends, otherwise play continues. The init flag only controls whether the
     * basic tutorial hand is shown again.
     */
    public boolean finishSolutions(boolean init) {
        if (isNoMoves()) {
            VibroSettings.getInstance().vibrate();
            MusicPlayer.getInstance().stop();
            hintHandler.removeCallbacks(hintThread);
            showInterOnEnd = false;
            // showInterOnEnd is cleared and the hint timer cancelled before gameOver schedules the
            // restart.
            gameOver();
        } else if (isFieldEmpty()) {
            hintHandler.removeCallbacks(hintThread);
            {
                // This branch returns before the moving flag is reset; the next level start in
                // finishEndLevel runs while the flag is still set.
                endLevel();

                return false;
            }
        } else {
            if (isShowBasicTutorial() && init) {
                animateTutorialHand();
            }
        }
        // Clears the moving flag so the grid accepts the next tap; actionOnCell ignores taps while
        // it is set.
        game.setMoving(false);
        return false;
    }

    /**
     * Pays the clear bonuses, shows the level-done banner, logs analytics, and 1500 ms later moves
     * on through levelComplete, matching the banner's 1500 ms display.
     */
    public void endLevel() {

        boolean isBlocksClear = isFieldTotalEmpty();
        String gt = "";
        if (isBlocksClear) {
            // Both bonuses need a field without balls and bricks. For level index 12 (shown as 13)
            // the clear bonus is 10 * (12 / 10 + 1) = 20 and the fast bonus 10 * 13 = 130, 150 in
            // total when fastBlockOut still holds.
            String m = String.format(getResources().getString(R.string.total_bonus), 10 * (game.getLevel() / 10 + 1));
            if (fastBlockOut) {
                String bonustxt = String.format(getResources().getString(R.string.fast_bonus), 10 * (game.getLevel() + 1));
                gt += bonustxt + "\n\n";
            }
            if (isBlocksClear) {
                gt += m;
            }
            int bonus = 0;

            if (fastBlockOut) {
                bonus += 10 * (game.getLevel() + 1);
            }
            if (isBlocksClear) {
                bonus += 10 * (game.getLevel() / 10 + 1);
            }
            game.addScore(bonus);
            updateScore();
        }
        Analytics.getInstance().logLevelEnd();
        // Displayed level numbers are the zero-based index plus one throughout.
        showScreenText(String.format(getResources().getString(R.string.level_done), game.getLevel() + 1), 1500, Color.WHITE);

        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);
        // Analytics events use the displayed level: level_up below 200, tutorial_complete at 11
        // and unlock_achievement at 30.
        if (game.getLevel() + 1 < 200) {
            Bundle b = new Bundle();
            b.putLong("level", game.getLevel() + 1);
            fa.logEvent("level_up", b);
        }
        if (game.getLevel() + 1 == 11) {
            Bundle b = new Bundle();
            b.putString("character", "best_player2");
            fa.logEvent("tutorial_complete", b);
        }
        if (game.getLevel() + 1 == 30) {
            Bundle b = new Bundle();
            b.putString("character", "best_player");
            fa.logEvent("unlock_achievement", b);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                levelComplete();
            }
        }, 1500);
    }

    /**
     * Fades to black and, at the fully black moment, finishEndLevel rebuilds the board.
     */
    @Override
    public void levelComplete() {
        setBlackScreen(new Runnable() {
            @Override
            public void run() {
                finishEndLevel();
            }
        });
    }

    /**
     * Advances to the next level, saves it, rebuilds the field, and then resolves any groups the
     * new layout already contains.
     */
    public void finishEndLevel() {
        // Runs before saveLevelRecord, because writing the saved flag makes isShowBasicTutorial
        // false and the hidden header would otherwise stay hidden.
        if (isShowBasicTutorial()) {
            scoreLayout.setVisibility(View.VISIBLE);
            removeHand();
        }
        if (isShowFlashTutorial()) {
            removeHand();
        }
        {
            // The saved level and score are written as soon as the index advances, so a crash or a
            // game over later restarts from this level.
            game.nextLevel();
            levelsPerSession++;
            {
                saveLevelRecord();
            }

            game.startLevel();
            {
                updateLevel();
            }
            PhUtils.onHappyMoment(this);
            resetInactiveEvents();
            // Every cell is replaced, then the border bricks get random types, and the level
            // layout below fills the inside.
            fillEmptyBoard(board, true);
            gridView.setVisibility(View.VISIBLE);
            fillSideBricks();
            if (isShowFlashTutorial()) {
                fillFlashTutorialField();
            } else if (isShowFlashTutorial()) {
                fillFlashTutorialField();
            } else if ((game.getLevel() + 1) == 2)
                setupLevel2Help();
            else if ((game.getLevel() + 1) == 3)
                setupLevel3Help();
            else if ((game.getLevel() + 1) == 4)
                setupLevel4Help();
            else if ((game.getLevel() + 1) == 5)
                setupLevel5Help();
            else if ((game.getLevel() + 1) == 6)
                setupLevel6Help();
            else if ((game.getLevel() + 1) == 7)
                setupLevel7Help();
            else if ((game.getLevel() + 1) == 8)
                setupLevel8Help();
            else if ((game.getLevel() + 1) == 9)
                setupLevel9Help();
            else if ((game.getLevel() + 1) == 10)
                setupLevel10Help();
            else
                fillRandomBlocks(getLevelBlocksNum());
            // The adapter is told after all inserts so the grid redraws once with the finished
            // layout.
            notifyBoardAdater();

            // Boosters appear from displayed level 10 on, sized to a ninth of the screen width.
            if (game.getLevel() + 1 >= 10) {
                updateBoosters(displayMetrics.widthPixels / 9);
            }
            // A random layout may already contain groups of three; this check clears them and ends
            // the level if nothing is left.
            checkSolutions(false);

            if (isShowFlashTutorial()) {
                runFlashHelp();
            }

            // The full-screen ad check runs 600 ms later and only from level index 2 on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (game.getLevel() > 1)
                        AdManager.getInstance().checkShowFullAd();
                }
            }, 600);

            // Instant sessions past level 10 without an account or user ask for sign-in once,
            // unless the player cancelled it before.
            if (isInstant() && game.getLevel() + 1 > 10 && signedInAccount == null && user == null && !saves.getBooleanParam("SignInWasCancelled", false)) {
                startSignInIntent();
            }
        }
    }

    /**
     * Shows the message for 2000 ms, then restarts 2500 ms later; start(true) reloads the level
     * and score saved at the last level end, so points from the failed level are lost.
     */
    public void gameOver() {
        showScreenText(getResources().getString(R.string.game_over_moves) + "\n" + getResources().getString(R.string.gameover_restart), 2000, Color.YELLOW);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start(true);
            }
        }, 2500);
    }

    /**
     * Fixed layout for displayed level 2: a vertical line in column 3 with two BALL_2 over two
     * BALL_0; it also advances instant first-session tracking.
     */
    private void setupLevel2Help() {
        BallCell cell = new BallCell(this, game, 2, 3, ElementType.BALL_2);
        BoardCell bcell = new BoardCell(this, cell, true);
        board.insert(2, 3, bcell);

        BallCell cell3 = new BallCell(this, game, 3, 3, ElementType.BALL_2);
        BoardCell bcell3 = new BoardCell(this, cell3, true);
        board.insert(3, 3, bcell3);

        BallCell cell2 = new BallCell(this, game, 4, 3, ElementType.BALL_0);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(4, 3, bcell2);

        BallCell cell4 = new BallCell(this, game, 5, 3, ElementType.BALL_0);
        BoardCell bcell4 = new BoardCell(this, cell4, true);
        board.insert(5, 3, bcell4);
        if (isInstant() && firstSession)
            trackInstantFirstSessionEvent(instantFirstSessionAnalyticsStep);
    }

    /**
     * Fixed layout for level 3: two rows in columns 2 to 4 pairing BALL_0, BALL_1 and BALL_2
     * vertically.
     */
    private void setupLevel3Help() {
        BallCell cell = new BallCell(this, game, 3, 2, ElementType.BALL_0);
        BoardCell bcell = new BoardCell(this, cell, true);
        board.insert(3, 2, bcell);

        BallCell cell5 = new BallCell(this, game, 3, 3, ElementType.BALL_1);
        BoardCell bcell5 = new BoardCell(this, cell5, true);
        board.insert(3, 3, bcell5);

        BallCell cell3 = new BallCell(this, game, 3, 4, ElementType.BALL_2);
        BoardCell bcell3 = new BoardCell(this, cell3, true);
        board.insert(3, 4, bcell3);

        BallCell cell8 = new BallCell(this, game, 4, 4, ElementType.BALL_2);
        BoardCell bcell8 = new BoardCell(this, cell8, true);
        board.insert(4, 4, bcell8);

        BallCell cell6 = new BallCell(this, game, 4, 3, ElementType.BALL_1);
        BoardCell bcell6 = new BoardCell(this, cell6, true);
        board.insert(4, 3, bcell6);

        BallCell cell2 = new BallCell(this, game, 4, 2, ElementType.BALL_0);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(4, 2, bcell2);
    }

    /**
     * Fixed layout for level 4: two vertical columns at 2 and 4, each with a pair of BALL_1 and a
     * pair of BALL_0.
     */
    private void setupLevel4Help() {
        BallCell cell9 = new BallCell(this, game, 2, 2, ElementType.BALL_1);
        BoardCell bcell9 = new BoardCell(this, cell9, true);
        board.insert(2, 2, bcell9);

        BallCell cell6 = new BallCell(this, game, 3, 2, ElementType.BALL_1);
        BoardCell bcell6 = new BoardCell(this, cell6, true);
        board.insert(3, 2, bcell6);

        BallCell cell2 = new BallCell(this, game, 4, 2, ElementType.BALL_0);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(4, 2, bcell2);

        BallCell cell4 = new BallCell(this, game, 5, 2, ElementType.BALL_0);
        BoardCell bcell4 = new BoardCell(this, cell4, true);
        board.insert(5, 2, bcell4);

        BallCell cell00 = new BallCell(this, game, 2, 4, ElementType.BALL_0);
        BoardCell bcell00 = new BoardCell(this, cell00, true);
        board.insert(2, 4, bcell00);

        BallCell cell22 = new BallCell(this, game, 3, 4, ElementType.BALL_0);
        BoardCell bcell22 = new BoardCell(this, cell22, true);
        board.insert(3, 4, bcell22);

        BallCell cell66 = new BallCell(this, game, 4, 4, ElementType.BALL_1);
        BoardCell bcell66 = new BoardCell(this, cell66, true);
        board.insert(4, 4, bcell66);

        BallCell cell44 = new BallCell(this, game, 5, 4, ElementType.BALL_1);
        BoardCell bcell44 = new BoardCell(this, cell44, true);
        board.insert(5, 4, bcell44);
    }

    /**
     * Fixed layout for level 5: a ring of eight balls around the empty cell at row 3, column 3.
     */
    private void setupLevel5Help() {
        BallCell cell9 = new BallCell(this, game, 2, 2, ElementType.BALL_1);
        BoardCell bcell9 = new BoardCell(this, cell9, true);
        board.insert(2, 2, bcell9);

        BallCell cell1 = new BallCell(this, game, 2, 3, ElementType.BALL_0);
        BoardCell bcell1 = new BoardCell(this, cell1, true);
        board.insert(2, 3, bcell1);

        BallCell cell2 = new BallCell(this, game, 2, 4, ElementType.BALL_0);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(2, 4, bcell2);

        BallCell cell5 = new BallCell(this, game, 3, 2, ElementType.BALL_1);
        BoardCell bcell5 = new BoardCell(this, cell5, true);
        board.insert(3, 2, bcell5);

        BallCell cell7 = new BallCell(this, game, 3, 4, ElementType.BALL_2);
        BoardCell bcell7 = new BoardCell(this, cell7, true);
        board.insert(3, 4, bcell7);

        BallCell cell11 = new BallCell(this, game, 4, 2, ElementType.BALL_2);
        BoardCell bcell11 = new BoardCell(this, cell11, true);
        board.insert(4, 2, bcell11);

        BallCell cell33 = new BallCell(this, game, 4, 4, ElementType.BALL_2);
        BoardCell bcell33 = new BoardCell(this, cell33, true);
        board.insert(4, 4, bcell33);

        BallCell cell44 = new BallCell(this, game, 5, 2, ElementType.BALL_2);
        BoardCell bcell44 = new BoardCell(this, cell44, true);
        board.insert(5, 2, bcell44);

        BallCell cell66 = new BallCell(this, game, 5, 3, ElementType.BALL_0);
        BoardCell bcell66 = new BoardCell(this, cell66, true);
        board.insert(5, 3, bcell66);

        BallCell cell88 = new BallCell(this, game, 5, 4, ElementType.BALL_0);
        BoardCell bcell88 = new BoardCell(this, cell88, true);
        board.insert(5, 4, bcell88);
    }

    /**
     * Fixed layout for level 6: a staircase of alternating BALL_2 and BALL_1 pairs running from
     * row 2 to row 5.
     */
    private void setupLevel6Help() {
        BallCell cell9 = new BallCell(this, game, 2, 1, ElementType.BALL_2);
        BoardCell bcell9 = new BoardCell(this, cell9, true);
        board.insert(2, 1, bcell9);

        BallCell cell = new BallCell(this, game, 2, 2, ElementType.BALL_2);
        BoardCell bcell = new BoardCell(this, cell, true);
        board.insert(2, 2, bcell);

        BallCell cell2 = new BallCell(this, game, 3, 2, ElementType.BALL_1);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(3, 2, bcell2);

        BallCell cell5 = new BallCell(this, game, 3, 3, ElementType.BALL_1);
        BoardCell bcell5 = new BoardCell(this, cell5, true);
        board.insert(3, 3, bcell5);

        BallCell cell44 = new BallCell(this, game, 4, 3, ElementType.BALL_2);
        BoardCell bcell44 = new BoardCell(this, cell44, true);
        board.insert(4, 3, bcell44);

        BallCell cell66 = new BallCell(this, game, 4, 4, ElementType.BALL_2);
        BoardCell bcell66 = new BoardCell(this, cell66, true);
        board.insert(4, 4, bcell66);

        BallCell cell88 = new BallCell(this, game, 5, 4, ElementType.BALL_1);
        BoardCell bcell88 = new BoardCell(this, cell88, true);
        board.insert(5, 4, bcell88);

        BallCell cell11 = new BallCell(this, game, 5, 5, ElementType.BALL_1);
        BoardCell bcell11 = new BoardCell(this, cell11, true);
        board.insert(5, 5, bcell11);
    }

    /**
     * Fixed layout for level 7: nine balls including cells at rows 1 and column 1 and 5, on the
     * inner ring.
     */
    private void setupLevel7Help() {
        BallCell cell9 = new BallCell(this, game, 1, 3, ElementType.BALL_2);
        BoardCell bcell9 = new BoardCell(this, cell9, true);
        board.insert(1, 3, bcell9);

        BallCell cell = new BallCell(this, game, 2, 3, ElementType.BALL_2);
        BoardCell bcell = new BoardCell(this, cell, true);
        board.insert(2, 3, bcell);

        BallCell cell2 = new BallCell(this, game, 3, 2, ElementType.BALL_0);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(3, 2, bcell2);

        BallCell cell5 = new BallCell(this, game, 3, 3, ElementType.BALL_0);
        BoardCell bcell5 = new BoardCell(this, cell5, true);
        board.insert(3, 3, bcell5);

        BallCell cell7 = new BallCell(this, game, 3, 4, ElementType.BALL_0);
        BoardCell bcell7 = new BoardCell(this, cell7, true);
        board.insert(3, 4, bcell7);

        BallCell cell11 = new BallCell(this, game, 4, 1, ElementType.BALL_1);
        BoardCell bcell11 = new BoardCell(this, cell11, true);
        board.insert(4, 1, bcell11);

        BallCell cell88 = new BallCell(this, game, 4, 5, ElementType.BALL_2);
        BoardCell bcell88 = new BoardCell(this, cell88, true);
        board.insert(4, 5, bcell88);

        BallCell cell44 = new BallCell(this, game, 5, 2, ElementType.BALL_1);
        BoardCell bcell44 = new BoardCell(this, cell44, true);
        board.insert(5, 2, bcell44);

        BallCell cell66 = new BallCell(this, game, 5, 4, ElementType.BALL_2);
        BoardCell bcell66 = new BoardCell(this, cell66, true);
        board.insert(5, 4, bcell66);
    }

    /**
     * Fixed layout for level 8: twelve balls in a symmetric pattern around columns 2 and 4.
     */
    private void setupLevel8Help() {
        BallCell cell9 = new BallCell(this, game, 2, 1, ElementType.BALL_1);
        BoardCell bcell9 = new BoardCell(this, cell9, true);
        board.insert(2, 1, bcell9);

        BallCell cell = new BallCell(this, game, 2, 2, ElementType.BALL_1);
        BoardCell bcell = new BoardCell(this, cell, true);
        board.insert(2, 2, bcell);

        BallCell cell2 = new BallCell(this, game, 2, 4, ElementType.BALL_0);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(2, 4, bcell2);

        BallCell cell5 = new BallCell(this, game, 2, 5, ElementType.BALL_0);
        BoardCell bcell5 = new BoardCell(this, cell5, true);
        board.insert(2, 5, bcell5);

        BallCell cell55 = new BallCell(this, game, 3, 2, ElementType.BALL_2);
        BoardCell bcell55 = new BoardCell(this, cell55, true);
        board.insert(3, 2, bcell55);

        BallCell cell66 = new BallCell(this, game, 3, 4, ElementType.BALL_2);
        BoardCell bcell66 = new BoardCell(this, cell66, true);
        board.insert(3, 4, bcell66);

        BallCell cell7 = new BallCell(this, game, 4, 2, ElementType.BALL_2);
        BoardCell bcell7 = new BoardCell(this, cell7, true);
        board.insert(4, 2, bcell7);

        BallCell cell77 = new BallCell(this, game, 4, 4, ElementType.BALL_2);
        BoardCell bcell77 = new BoardCell(this, cell77, true);
        board.insert(4, 4, bcell77);

        BallCell cell99 = new BallCell(this, game, 5, 1, ElementType.BALL_0);
        BoardCell bcell99 = new BoardCell(this, cell99, true);
        board.insert(5, 1, bcell99);

        BallCell cell33 = new BallCell(this, game, 5, 2, ElementType.BALL_0);
        BoardCell bcell33 = new BoardCell(this, cell33, true);
        board.insert(5, 2, bcell33);

        BallCell cell88 = new BallCell(this, game, 5, 4, ElementType.BALL_1);
        BoardCell bcell88 = new BoardCell(this, cell88, true);
        board.insert(5, 4, bcell88);

        BallCell cell44 = new BallCell(this, game, 5, 5, ElementType.BALL_1);
        BoardCell bcell44 = new BoardCell(this, cell44, true);
        board.insert(5, 5, bcell44);
    }

    /**
     * Fixed layout for level 9: two full rows, 3 and 4, across columns 1 to 5.
     */
    private void setupLevel9Help() {
        BallCell cell9 = new BallCell(this, game, 3, 1, ElementType.BALL_2);
        BoardCell bcell9 = new BoardCell(this, cell9, true);
        board.insert(3, 1, bcell9);

        BallCell cell = new BallCell(this, game, 3, 2, ElementType.BALL_0);
        BoardCell bcell = new BoardCell(this, cell, true);
        board.insert(3, 2, bcell);

        BallCell cell5 = new BallCell(this, game, 3, 3, ElementType.BALL_2);
        BoardCell bcell5 = new BoardCell(this, cell5, true);
        board.insert(3, 3, bcell5);

        BallCell cell2 = new BallCell(this, game, 3, 4, ElementType.BALL_0);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(3, 4, bcell2);

        BallCell cell7 = new BallCell(this, game, 3, 5, ElementType.BALL_2);
        BoardCell bcell7 = new BoardCell(this, cell7, true);
        board.insert(3, 5, bcell7);

        BallCell cell44 = new BallCell(this, game, 4, 1, ElementType.BALL_2);
        BoardCell bcell44 = new BoardCell(this, cell44, true);
        board.insert(4, 1, bcell44);

        BallCell cell77 = new BallCell(this, game, 4, 2, ElementType.BALL_1);
        BoardCell bcell77 = new BoardCell(this, cell77, true);
        board.insert(4, 2, bcell77);

        BallCell cell6 = new BallCell(this, game, 4, 3, ElementType.BALL_2);
        BoardCell bcell6 = new BoardCell(this, cell6, true);
        board.insert(4, 3, bcell6);

        BallCell cell33 = new BallCell(this, game, 4, 4, ElementType.BALL_1);
        BoardCell bcell33 = new BoardCell(this, cell33, true);
        board.insert(4, 4, bcell33);

        BallCell cell88 = new BallCell(this, game, 4, 5, ElementType.BALL_2);
        BoardCell bcell88 = new BoardCell(this, cell88, true);
        board.insert(4, 5, bcell88);
    }

    /**
     * Fixed layout for level 10, also used by the flash tutorial: sixteen balls plus a BALL_2
     * BlockCell at row 3, column 6, replacing the random brick fillSideBricks put there.
     */
    private void setupLevel10Help() {
        BallCell cell9 = new BallCell(this, game, 2, 1, ElementType.BALL_1);
        BoardCell bcell9 = new BoardCell(this, cell9, true);
        board.insert(2, 1, bcell9);

        BallCell cell = new BallCell(this, game, 2, 2, ElementType.BALL_1);
        BoardCell bcell = new BoardCell(this, cell, true);
        board.insert(2, 2, bcell);

        BallCell cell2 = new BallCell(this, game, 2, 3, ElementType.BALL_2);
        BoardCell bcell2 = new BoardCell(this, cell2, true);
        board.insert(2, 3, bcell2);

        BallCell cell5 = new BallCell(this, game, 2, 4, ElementType.BALL_2);
        BoardCell bcell5 = new BoardCell(this, cell5, true);
        board.insert(2, 4, bcell5);

        BallCell cell55 = new BallCell(this, game, 3, 1, ElementType.BALL_0);
        BoardCell bcell55 = new BoardCell(this, cell55, true);
        board.insert(3, 1, bcell55);

        BallCell cell66 = new BallCell(this, game, 3, 2, ElementType.BALL_2);
        BoardCell bcell66 = new BoardCell(this, cell66, true);
        board.insert(3, 2, bcell66);

        BallCell cell7 = new BallCell(this, game, 3, 3, ElementType.BALL_0);
        BoardCell bcell7 = new BoardCell(this, cell7, true);
        board.insert(3, 3, bcell7);

        BallCell cell77 = new BallCell(this, game, 3, 4, ElementType.BALL_1);
        BoardCell bcell77 = new BoardCell(this, cell77, true);
        board.insert(3, 4, bcell77);

        BallCell cell6 = new BallCell(this, game, 4, 1, ElementType.BALL_0);
        BoardCell bcell6 = new BoardCell(this, cell6, true);
        board.insert(4, 1, bcell6);

        BallCell cell33 = new BallCell(this, game, 4, 2, ElementType.BALL_1);
        BoardCell bcell33 = new BoardCell(this, cell33, true);
        board.insert(4, 2, bcell33);

        BallCell cell88 = new BallCell(this, game, 4, 3, ElementType.BALL_2);
        BoardCell bcell88 = new BoardCell(this, cell88, true);
        board.insert(4, 3, bcell88);

        BallCell cell4 = new BallCell(this, game, 4, 4, ElementType.BALL_2);
        BoardCell bcell4 = new BoardCell(this, cell4, true);
        board.insert(4, 4, bcell4);

        BallCell cell99 = new BallCell(this, game, 5, 1, ElementType.BALL_2);
        BoardCell bcell99 = new BoardCell(this, cell99, true);
        board.insert(5, 1, bcell99);

        BallCell cell0 = new BallCell(this, game, 5, 2, ElementType.BALL_2);
        BoardCell bcell0 = new BoardCell(this, cell0, true);
        board.insert(5, 2, bcell0);

        BallCell cell44 = new BallCell(this, game, 5, 3, ElementType.BALL_0);
        BoardCell bcell44 = new BoardCell(this, cell44, true);
        board.insert(5, 3, bcell44);

        BallCell cell11 = new BallCell(this, game, 5, 4, ElementType.BALL_0);
        BoardCell bcell11 = new BoardCell(this, cell11, true);
        board.insert(5, 4, bcell11);

        BlockCell cell23 = new BlockCell(this, game, 3, 6, ElementType.BALL_2);
        BoardCell bcell23 = new BoardCell(this, cell23, false);
        board.insert(3, 6, bcell23);
    }

    private void patchScore() {
        if (!saves.getBooleanParam("scorepatched6", false)) {
            String test = saves.getDeviceId();
            if (test.equalsIgnoreCase("11111111-2222-4333-8444-555555555555")) {
                saves.setBooleanParam("savedgame", true);
                saves.setIntParam("savedlevel", 12834);
                saves.setIntParam("savedscore", 123659254);
                saves.setBooleanParam("scorepatched6", true);
                Toast.makeText(this, "Patch done", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Finds every cell to clear now; on success it advances the basic tutorial, raises the combo
     * and starts destruction, which finishes asynchronously.
     */
    private boolean findSolutions() {
        ArrayList<BoardCell> rel = getSolutions();
        if (rel != null && !rel.isEmpty()) {
            if (isShowBasicTutorial()) {
                removeHand();
                tutorialStep++;
            }
            combo++;
            destroySolutions(rel, 2);
            return true;
        } else {
            combo = 0;
            // Nothing cleared, so the combo chain is broken.
            updateCombos(false);
        }
        return false;
    }

    private void updateCombos(boolean addScore) {
    }

    /**
     * Plays the sound, scores the set, fades the cells out for 350 ms, then replaces them with
     * EmptyCell and runs the end checks through finishSolutions(true).
     */
    private void destroySolutions(final ArrayList<BoardCell> solutions, int soundId) {
        SoundPlayer.getInstance().play(soundId);
        VibroSettings.getInstance().vibrate();
        boolean bonusDestroyed = false;
        // A set without any BallCell (only bricks or bonus cells) counts as a slow clear: the fast
        // bonus is lost and the combo resets.
        for (BoardCell cell : solutions)
            if (cell.getCell() instanceof BallCell) bonusDestroyed = true;
        if (!bonusDestroyed) {
            fastBlockOut = false;
            if (combo != 0) {
                combo = 0;
                updateCombos(false);
            }
        } else {
            updateCombos(true);
        }

        // The same Animation object is started on every cell so they fade together; fill-after
        // keeps them invisible until they are replaced.
        final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        animation.setDuration(350);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
            }
        });
        int points = 0;
        ElementType currType = null;
        int addCombColor = 0;
        boolean onlyBonuses = true;
        // Each BallCell adds 1 + level / 10, plus a growing extra when its type equals the
        // previous ball's. At level index 0 with no addon balls, three BALL_0 in a row give 1,
        // then 1 + 1 = 2 (the extra becomes 2 * 1 + 1 = 3), then 1 + 3 = 4, a sum of 7.
        for (int idx = 0; idx < solutions.size(); idx++) {
            Cell cell = solutions.get(idx).getCell();
            if (cell instanceof BallCell) {
                // The order of solutions decides the extra, and getAround returns its group in
                // HashSet order.
                points += 1 + (game.getLevel() / 10) + ((currType == cell.getElementType()) ? addCombColor : 0);
                if (currType == null || currType != cell.getElementType()) {
                    currType = cell.getElementType();
                    addCombColor = 1;
                } else addCombColor += 1 + getAddonBalls() + addCombColor;
            } else {
                onlyBonuses = false;
            }
            cell.startAnimation(animation);
        }
        l.invalidate();
        // When every cell is a BallCell the flag stays true and the sum is replaced by the cell
        // count, 3 for the three balls above; the weighted sum is kept only when a non-ball cell
        // is part of the set.
        if (onlyBonuses) points = solutions.size();
        // From combo 2 on the points are multiplied, so 7 points at combo 3 become 21.
        int mult = combo > 1 ? points * combo : points;
        game.addScore(mult);
        updateScore();
        if (this.combo > 1)
            Log.v("SSSSSSSS", "" + combo);
        // Waits the fade duration so cells are swapped only after they have disappeared; board
        // coordinates come from each cell's own row and column.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int idx = 0; idx < solutions.size(); idx++) {
                    Cell cell = solutions.get(idx).getCell();
                    int x = cell.getRow();
                    int y = cell.getCol();

                    final BoardCell cellToInsert = new BoardCell(getContext(), new EmptyCell(BlockOutHD.this, game, x, y), false);
                    board.insert(x, y, cellToInsert);
                }
                notifyBoardAdater();
                finishSolutions(true);
            }
        }, animation.getDuration());
    }

    /**
     * Each call replaces the listener on the shared animation, so only the latest runnable is
     * scheduled.
     */
    public void setBlackScreen(final Runnable runnable) {
        blackScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The runnable fires 500 ms after the start, the moment the fade reaches full
                // black, hiding the board swap it performs.
                handler.postDelayed(runnable, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                black.setVisibility(View.GONE);
            }
        });
        // Posted with zero delay so the overlay starts on a later pass of the main loop rather
        // than inside the caller.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (black != null && blackScreen != null) {
                    black.startAnimation(blackScreen);
                    black.setVisibility(View.VISIBLE);
                }
            }
        }, 0);
    }

    /**
     * Appends cells not yet present, keeping order; contains is linear, so cost grows with both
     * list sizes.
     */
    private void addAllOnlyNew(ArrayList<BoardCell> rel, Collection<? extends BoardCell> cells) {
        for (BoardCell cell : cells) {
            if (!rel.contains(cell)) {
                rel.add(cell);
            }
        }
    }

    /**
     * Two passes over the inner cells. The first flood-fills from each element cell and keeps
     * groups of three or more; the second adds every BONUS_1 cell with its adjacent BlockCell
     * neighbours.
     */
    private ArrayList<BoardCell> getSolutions() {

        int rows = board.getRows() - 1;
        int cols = board.getCols() - 1;
        final ArrayList<BoardCell> rel = new ArrayList<BoardCell>();
        ArrayList<BoardCell> toCheck;
        for (int row = 1; row < rows; row++) {
            for (int col = 1; col < cols; col++) {
                if (isElemAtAndNoBonus(row, col)) {
                    // Cells already in a found group are not used as seeds again, except BONUS_0
                    // cells, which may belong to several groups.
                    if (!rel.contains(board.get(row, col)) || board.get(row, col).getCell().getElementType() == ElementType.BONUS_0) {
                        toCheck = getAround(board.get(row, col), null, rel, board.get(row, col).getCell().getElementType());
                        // A group needs at least 3 cells; two matching balls are left alone.
                        if (toCheck.size() > 2) {
                            addAllOnlyNew(rel, toCheck);
                        }
                    }
                }
            }
        }
        // A BONUS_1 cell is always added with its neighbours, so any BONUS_1 inside the field is
        // cleared on the next check whether or not bricks surround it.
        for (int row = 1; row < rows; row++) {
            for (int col = 1; col < cols; col++) {
                if (board != null && board.get(row, col) != null && board.get(row, col).getCell().getElementType() == ElementType.BONUS_1) {
                    addAllOnlyNew(rel, getBombSolutions(row, col));
                }
            }
        }
        return rel;
    }

    /**
     * Returns the cell itself plus each of its four neighbours that holds a BlockCell, staying
     * inside rows 1 to rows-2 and columns 1 to cols-2.
     */
    private Collection<? extends BoardCell> getBombSolutions(int row, int col) {
        ArrayList<BoardCell> rel = new ArrayList<BoardCell>();
        rel.add(board.get(row, col));
        if (row > 1 && board.get(row - 1, col).getCell() instanceof BlockCell)
            rel.add(board.get(row - 1, col));
        if (col > 1 && board.get(row, col - 1).getCell() instanceof BlockCell)
            rel.add(board.get(row, col - 1));
        if (row < board.getRows() - 2 && board.get(row + 1, col).getCell() instanceof BlockCell)
            rel.add(board.get(row + 1, col));
        if (col < board.getCols() - 2 && board.get(row, col + 1).getCell() instanceof BlockCell)
            rel.add(board.get(row, col + 1));
        return rel;
    }

    /**
     * Recursive depth-first fill over the four neighbours inside the border. A neighbour joins if
     * it has the seed type or is BONUS_0, is not yet in the group, is not already solved unless it
     * is BONUS_0, and is not BOMB.
     */
    private ArrayList<BoardCell> getAround(final BoardCell c, ArrayList<BoardCell> rel, ArrayList<BoardCell> solved, ElementType type) {
        if (rel == null) rel = new ArrayList<BoardCell>();
        rel.add(c);
        int maxRows = board.getRows() - 2;
        int maxCols = board.getCols() - 2;
        BoardCell temp;
        // Each bound check keeps the search off the border ring: columns stay between 1 and cols-2
        // and rows between 1 and rows-2.
        temp = c.getCol() > 1 ? board.get(c.getRow(), c.getCol() - 1) : null;
        if (temp != null && (temp.getCell().getElementType() == type || temp.getCell().getElementType() == ElementType.BONUS_0) && !rel.contains(temp) && (!solved.contains(temp) || temp.getCell().getElementType() == ElementType.BONUS_0) && temp.getCell().getElementType() != ElementType.BOMB) {
            rel.add(temp);
            rel = getAround(temp, rel, solved, type);
        }
        temp = c.getCol() < maxCols ? board.get(c.getRow(), c.getCol() + 1) : null;
        if (temp != null && (temp.getCell().getElementType() == type || temp.getCell().getElementType() == ElementType.BONUS_0) && !rel.contains(temp) && (!solved.contains(temp) || temp.getCell().getElementType() == ElementType.BONUS_0) && temp.getCell().getElementType() != ElementType.BOMB) {
            rel.add(temp);
            rel = getAround(temp, rel, solved, type);
        }
        temp = c.getRow() < maxRows ? board.get(c.getRow() + 1, c.getCol()) : null;
        if (temp != null && (temp.getCell().getElementType() == type || temp.getCell().getElementType() == ElementType.BONUS_0) && !rel.contains(temp) && (!solved.contains(temp) || temp.getCell().getElementType() == ElementType.BONUS_0) && temp.getCell().getElementType() != ElementType.BOMB) {
            rel.add(temp);
            rel = getAround(temp, rel, solved, type);
        }
        temp = c.getRow() > 1 ? board.get(c.getRow() - 1, c.getCol()) : null;
        if (temp != null && (temp.getCell().getElementType() == type || temp.getCell().getElementType() == ElementType.BONUS_0) && !rel.contains(temp) && (!solved.contains(temp) || temp.getCell().getElementType() == ElementType.BONUS_0) && temp.getCell().getElementType() != ElementType.BOMB) {
            rel.add(temp);
            rel = getAround(temp, rel, solved, type);
        }
        // Recursive calls add the current cell again, so duplicates are removed here; the HashSet
        // also drops the original order.
        HashSet<BoardCell> hs = new HashSet<>(rel);
        rel = new ArrayList<>(hs);
        return rel;
    }

    /**
     * Counts the empty inner-ring cells, the same cells isNoMoves tests.
     */
    public int countMoves() {
        int moves = 0;
        for (int row = 1; row < board.getRows() - 1; row++)
            for (int col = 1; col < board.getCols() - 1; col++) {
                if (row == 1 || col == 1 || row == board.getRows() - 2 || col == board.getCols() - 2) {
                    if (!board.isElemAt(row, col) && !board.isBonusAt(row, col))
                        moves++;
                }
            }
        return moves;
    }

    /**
     * Handles a tap on a border brick: during the basic tutorial only the marked brick is
     * accepted, then the brick slides inward when no move is in progress. Returns true except for
     * rejected tutorial taps.
     */
    public boolean actionOnCell(BoardCell cell) {
        if (isShowBasicTutorial()) {
            // Tutorial step 0 accepts only the top brick at row 0, column 3; step 1 only the right
            // brick at row 4, column 6, matching the bricks runLevel1Help places.
            if (tutorialStep == 0) {
                if (cell.getRow() != 0 || cell.getCol() != 3) {
                    return false;
                }
                if (isInstant() && firstSession && instantFirstSessionAnalyticsStep == 4) {
                    trackInstantFirstSessionEvent(instantFirstSessionAnalyticsStep);
                }
            }
            if (tutorialStep == 1) {
                if (cell.getRow() != 4 || cell.getCol() != 6) {
                    return false;
                }
                if (isInstant() && firstSession && instantFirstSessionAnalyticsStep == 5) {
                    trackInstantFirstSessionEvent(instantFirstSessionAnalyticsStep);
                }
            }
            removeHand();
        }
        // Taps during a move are consumed but do nothing, which keeps two slides from overlapping
        // on the same board.
        if (!game.isMoving()) {
            if (isInstant() && firstSession && instantFirstSessionAnalyticsStep == 7) {
                trackInstantFirstSessionEvent(instantFirstSessionAnalyticsStep);
            }
            cell.clearAnimation();
            notifyBoardAdater();
            BoardCell moveTo;
            // The side the tapped brick sits on sets the direction: bottom row moves up, top row
            // down, right column left, left column right.
            if (cell.getRow() == board.getRows() - 1) {
                moveTo = getCellToMoveUp(cell.getCol());
            } else if (cell.getRow() == 0) {
                moveTo = getCellToMoveDown(cell.getCol());
            } else if (cell.getCol() == board.getCols() - 1) {
                moveTo = getCellToMoveLeft(cell.getRow());
            } else if (cell.getCol() == 0) {
                moveTo = getCellToMoveRight(cell.getRow());
            } else {
                moveTo = null;
            }
            // A null target means the lane is blocked at its first inner cell, so the tap changes
            // nothing.
            if (moveTo != null) {
                game.setMoving(true);
                moveCell(cell, moveTo, 300, false);
            }
        }
        return true;
    }

    /**
     * Animates cell1 sliding onto cell2, then after 300 ms writes the moved brick at the target,
     * refills the origin with the previewed type, draws a new preview and checks for clears.
     */
    public void moveCell(final BoardCell cell1, final BoardCell cell2, int speed, boolean addSpeedByDistance) {
        game.setMoving(true);
        cell1.getCell().prepareMove();
        // Distance is the summed row and column difference taken as absolute value; a 3-cell slide
        // triples speed.
        if (addSpeedByDistance) {
            int dist = cell2.getCol() - cell1.getCol() + cell2.getRow() - cell1.getRow();
            dist = dist < 0 ? dist * -1 : dist;
            speed *= dist;
        }
        // Pixel offsets between the two cells' current positions drive the translation.
        int x = cell2.getLeft() - cell1.getLeft();
        int y = cell2.getTop() - cell1.getTop();
        // Raises the moving brick above its neighbours while it slides.
        cell1.setZ(2.0f);
        SoundPlayer.getInstance().play(1);
        // The slide uses accelerate-decelerate easing and ends at 300 ms; the model update waits
        // the same 300 ms below.
        final Animation move = new TranslateAnimation(0, x, 0, y);
        move.setDuration(speed);
        move.setDuration(300);
        move.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.accelerate_decelerate_interpolator));
        // Posting lets the adapter refresh triggered by actionOnCell run before the animation is
        // attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                cell1.setAnimation(move);
                move.startNow();
                notifyBoardAdater();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The moved brick becomes a BlockCell of the same type marked as on the board, so
                // later slides stop against it and flash can destroy it.
                BoardCell bcell = new BoardCell(getContext(), new BlockCell(BlockOutHD.this, game, cell2.getRow(), cell2.getCol(), cell1.getCell().getElementType()), true);
                bcell.getCell().setPadding(0);
                board.insert(cell2.getRow(), cell2.getCol(), bcell);
                // The origin border slot gets a brick of nextType, which updateNext then replaces
                // with a fresh random type.
                final BoardCell cellToAdd = new BoardCell(getContext(), new BlockCell(BlockOutHD.this, game, cell1.getRow(), cell1.getCol(), nextType), false);
                cellToAdd.getCell().setPadding(0);
                board.insert(cell1.getRow(), cell1.getCol(), cellToAdd);
                cellToAdd.startAnimation(Animations.appear(500, 0.5f, false));
                notifyBoardAdater();
                updateNext();
                // init true lets finishSolutions show the tutorial hand again after this move.
                checkSolutions(true);
            }
        }, 300);
    }

    public void skipTurn() {
    }

    /**
     * Scans from the bottom inner row upward. With rows 8 and a BlockCell at row 3, the scan
     * passes rows 6, 5, 4 and returns row 4; a BlockCell at row 6 itself blocks the move and null
     * comes back; an empty column returns row 1.
     */
    private BoardCell getCellToMoveUp(int col) {
        BoardCell c = null;
        for (int row = board.getRows() - 2; row > 0; row--) {
            if (board.get(row, col).getCell() instanceof BlockCell) {
                if (row < board.getRows() - 2) {
                    return board.get(row + 1, col);
                } else {
                    break;
                }
            } else if (row == 1) {
                return board.get(row, col);
            }
        }
        return c;
    }

    /**
     * Mirror of getCellToMoveUp for a tap on the top row: stops above the first BlockCell from row
     * 1 down, null when row 1 is taken, the last inner row when the column is clear.
     */
    private BoardCell getCellToMoveDown(int col) {
        BoardCell c = null;
        for (int row = 1; row < board.getRows() - 1; row++) {
            if (board.get(row, col).getCell() instanceof BlockCell) {
                if (row > 1) {
                    return board.get(row - 1, col);
                } else {
                    break;
                }
            } else if (row == board.getRows() - 2) {
                return board.get(row, col);
            }
        }
        return c;
    }

    /**
     * Scans from the right inner column leftward; a BlockCell at cols-2 returns null, one further
     * left returns the cell to its right, and a clear row returns column 1.
     */
    private BoardCell getCellToMoveLeft(int row) {
        BoardCell c = null;
        for (int col = board.getCols() - 2; col > 0; col--) {
            if (board.get(row, col).getCell() instanceof BlockCell) {
                if (col < board.getCols() - 2) {
                    c = board.get(row, col + 1);
                } else {
                    return null;
                }
                break;
            } else if (col == 1) {
                c = board.get(row, col);
                break;
            }
        }
        return c;
    }

    /**
     * Scans from column 1 rightward; a BlockCell at column 1 returns null, one further right
     * returns the cell to its left, and a clear row returns cols-2.
     */
    private BoardCell getCellToMoveRight(int row) {
        BoardCell c = null;
        for (int col = 1; col < board.getCols() - 1; col++) {
            if (board.get(row, col).getCell() instanceof BlockCell) {
                if (col > 1) {
                    c = board.get(row, col - 1);
                } else {
                    return null;
                }
                break;
            } else if (col == board.getCols() - 2) {
                c = board.get(row, col);
                break;
            }
        }
        return c;
    }

    @Override
    public void updateProgress(int value) {

    }

    public void activateBonusDone(int type) {
    }

    /**
     * The resource for the type must be a BitmapDrawable, since the preview takes its bitmap
     * directly.
     */
    private void updateNext() {
        nextType = genRandomType();
        nextView.setImageBitmap(((BitmapDrawable) getResource(nextType)).getBitmap());
        nextView.startAnimation(Animations.pulse(200, 0.5f));
    }

    /**
     * Picks a ball type index uniformly from 3 plus the addon count, but from level index 30 on
     * may return a bonus type first.
     */
    public ElementType genRandomType() {
        ElementType type;
        int addonBalls = getAddonBalls();
        int selector = (int) (Math.random() * (elemsTypesCount + addonBalls));
        // Level 30 to 99: with monus = (level / 10) * 2, BONUS_0 hits when random * (45 - monus)
        // truncates to 1, and from level 60 BONUS_1 when random * (50 - monus) does. At level 65,
        // monus is 12, so about 1 in 33 for BONUS_0 and 1 in 38 for BONUS_1.
        if (game.getLevel() >= 30) {
            if (game.getLevel() >= 100) {
                if ((int) (Math.random() * MULTI_FREQ) == 1) {
                    return ElementType.BONUS_0;
                } else if ((int) (Math.random() * BOMB_FREQ) == 1) {
                    return ElementType.BONUS_1;
                }
            } else {
                int monus = (game.getLevel() / 10) * 2;
                if ((int) (Math.random() * (MULTI_FREQ * 3 - monus)) == 1) {
                    return ElementType.BONUS_0;
                } else if ((game.getLevel() >= 60) && (int) (Math.random() * (50 - monus)) == 1) {
                    return ElementType.BONUS_1;
                }
            }
        }
        // The selector was drawn before the bonus checks and is used only when no bonus hit.
        type = ElementFactory.fromIndex(selector);
        return type;
    }

    /**
     * Text size is resynced with the level view so both header numbers use the same size.
     */
    private void updateScore() {
        pointsString.setText("" + game.getScore());
        updateTextSize();
    }

    public String getNoAdsIAPID() {
        return "huygftrdnhpsrygbassd";
    }

    /**
     * True only while nothing has been saved and the saved level is 0, so it turns false as soon
     * as the first level is recorded.
     */
    boolean isShowBasicTutorial() {
        if (saves.getBooleanParam(GAME_SAVED, false)) return false;
        int whereIam = saves.getIntParam(GAME_LEVEL, 0);
        return whereIam == 0;
    }

    /**
     * True from displayed level 10 until the tutorial flag is saved.
     */
    boolean isShowFlashTutorial() {
        if (saves.getBooleanParam(FLASH_TUTORIAL, false)) return false;
        return game.getLevel() + 1 >= 10;
    }

    /**
     * Presents the board in row-major order to the GridView; each BoardCell is itself the item
     * view.
     */
    class BoardAdapter extends BaseAdapter {

        private Board board;

        public BoardAdapter(final Board brd) {
            board = brd;
        }

        @Override
        public int getCount() {
            return board.getRows() * board.getCols();
        }

        @Override
        public Object getItem(final int position) {
            // Position to cell: with 7 columns, position 17 gives row 17 / 7 = 2 and column 17 -
            // 14 = 3.
            int r = (int) Math.floor(position / board.getCols());
            int c = position - board.getCols() * r;
            return board.get(r, c);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * convertView is never reused; the cell view is returned after init sizes it to the
         * current column width.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            int r = (int) Math.floor(position / board.getCols());
            int c = position - board.getCols() * r;
            final BoardCell toRet = board.get(r, c);
            toRet.init(gridView.getColumnWidth());
            return toRet;
        }
    }

    BoardAdapter adapter;

    /**
     * Grows by 3 within each decade of levels and drops back after it: index 10 gives 3, index 19
     * gives 30, index 23 gives 12.
     */
    int getLevelBlocksNum() {
        return 3 + 3 * (game.getLevel() % 10);
    }

    /**
     * Rebuilds the game from saved state: new GameState and Board, reset, then the saved level and
     * score are restored before the field is drawn.
     */
    @Override
    public void start(boolean changeArt) {
        game = new GameState(this);
        board = new Board(size + 1, size);
        game.reset();
        restoreLevel();
        proceedStart(changeArt);

        resetInactiveEvents();
        checkIfUserInactive();
    }

    private void resetProgress() {
        saves.setIntParam(GAME_LEVEL, 0);
        saves.setLongParam(GAME_SCORE, 0);
    }

    /**
     * Writes the saved flag, the current level index and the score; this is the checkpoint every
     * restart returns to.
     */
    private void saveLevelRecord() {
        saves.setBooleanParam(GAME_SAVED, true);
        saves.setIntParam(GAME_LEVEL, game.getLevel());
        saves.setLongParam(GAME_SCORE, game.getScore());
    }

    /**
     * Starts the music, builds the field, checks the full-screen ad, then resolves any ready
     * groups 600 ms later once the grid is laid out.
     */
    private void proceedStart(final boolean changeArt) {
        MusicPlayer.getInstance().play(getMusicMainResource());
        initGameField(size);
        AdManager.getInstance().checkShowFullAd();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSolutions(false);
            }
        }, 600);
    }

    /**
     * Reads the saved level and score into the new GameState and marks the game as restored.
     */
    private void restoreLevel() {
        game.setLevel(saves.getIntParam(GAME_LEVEL, 0));
        long scoreSaved = saves.getLongParam(GAME_SCORE, 0L);
        // A negative long is shifted up by Integer.MAX_VALUE - Integer.MIN_VALUE, that is 2^32 -
        // 1, so -5 becomes 4294967290.
        if (scoreSaved < 0) {
            scoreSaved = scoreSaved - Integer.MIN_VALUE + Integer.MAX_VALUE;
        }
        if (scoreSaved == 0) {
            // older versions stored the score as an int
            scoreSaved = ScoreUtils.toLongScore(saves.getIntParam(GAME_SCORE, 0));
        }
        // Zero after both reads means a fresh game score of 0.
        game.setScore(scoreSaved);
        saves.setBooleanParam(GAME_RESTORED, true);
    }


    /**
     * Rebuilds all views in the play area: header, booster row, and the grid with its own touch
     * handling, then fills the board and starts any tutorial.
     */
    private void initGameField(int size) {
        l.removeAllViews();
        gridView = new GridView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches are mapped to board cells by hand, since padding and the outer brick
                // ring do not line up with GridView item bounds; -1 means outside the field.
                int row = getGridRow(event, this, board);
                int col = getGridCol2(event, this, board);
                System.out.println("y=" + event.getY() + " x=" + event.getX() + " row=" + row + " col=" + col);
                if (col == -1) return false;
                if (row == -1) return false;
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hintHandler.removeCallbacks(hintThread);
                        // During flash tutorial step 0 every touch on the grid is swallowed, so
                        // the player has to press the booster first.
                        if (isShowFlashTutorial() && tutorialStep == 0) {
                            return true;
                        }
                        // Only cells reporting an element react; empty cells and walls are
                        // ignored.
                        if (board.isElemAt(row, col)) {
                            // In flash mode only cells whose onBoard() is true can be destroyed;
                            // during the flash tutorial only the cell at row 3, column 4 is
                            // accepted in step 1.
                            if (isFlashBoosterEnabled) {
                                if (board.get(row, col).onBoard()) {
                                    if (isShowFlashTutorial()) {
                                        if (tutorialStep == 1 && row == 3 && col == 4) {
                                            tutorialStep++;
                                            removeHand();
                                            saves.setBooleanParam(FLASH_TUTORIAL, true);
                                            // The booster's listeners were removed in tutorial
                                            // step 0 and are attached again here.
                                            setFlashOnClickListener();
                                            return destroyBlock(row, col);
                                        } else return true;
                                    } else {
                                        return destroyBlock(row, col);
                                    }
                                }
                                // Any other touch while flash mode is armed is consumed so no
                                // brick slides by accident.
                                return true;
                            } else if (row == 0 || col == 0 || row == board.getRows() - 1 || col == board.getCols() - 1)
                                return actionOnCell(board.get(row, col));
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Lifting a finger restarts the inactivity timer.
                        checkIfUserInactive();
                    }
                    // Events that were not handled return false so the GridView keeps its default
                    // behaviour.
                    return false;
                }
            }

        };

        scoreLayout = new LinearLayout(this);
        scoreLayout.setGravity(Gravity.CENTER);

        // The header background depends on the art set chosen in initResHandler.
        if (resHandler.isNewArt())
            scoreLayout.setBackground(getResources().getDrawable(R.drawable.header_back));
        else
            scoreLayout.setBackground(getResources().getDrawable(R.drawable.trans_back_dark));
        updateHeader();
        // The header is a full-width strip 1/4.3 of the width high; the grid's top margin below
        // uses the same fraction so it starts right under it.
        l.addView(scoreLayout, new RelativeLayout.LayoutParams(displayMetrics.widthPixels, (int) (displayMetrics.widthPixels / 4.3)));

        {
            // The booster row sits just below the header at a margin of width / 4.1 and is a ninth
            // of the width high.
            int addSize = displayMetrics.widthPixels / 9;
            boostersLayout = new LinearLayout(this);
            boostersLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (game.getLevel() + 1 >= 10)
                updateBoosters(addSize);
            final RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, addSize);
            layout_params.setMargins(0, (int) (displayMetrics.widthPixels / 4.1f), 0, 0);
            l.addView(boostersLayout, layout_params);
        }
        // Must run before the grid's padding and top margin are set, since it computes paddingX
        // and paddingY.
        setupGrid(gridView, scoreLayout, board);
        scoreLayout.setPadding(0, 0, 0, 0);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setNumColumns(size);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The board is filled before the adapter is attached so the first layout already shows the
        // level.
        fillEmptyBoard(board, true);
        fillSideBricks();
        fillOptimizedBoard();

        adapter = new BoardAdapter(board);
        gridView.setAdapter(adapter);
        // New art draws a framed field: fieldPadding is a thirtieth of the usable width, 36 px for
        // 1080 px and no paddingX, and adds to the side padding; old art uses none.
        if (resHandler.isNewArt()) {
            gridView.setBackground(getResources().getDrawable(R.drawable.field_x2));
            fieldPadding = (displayMetrics.widthPixels - paddingX) / 30;
            gridView.setPadding(paddingX / 2 + fieldPadding, gridView.getPaddingTop() + fieldPadding, paddingX / 2 + fieldPadding, fieldPadding);
        } else {
            gridView.setBackground(getResources().getDrawable(R.drawable.field));
            fieldPadding = 0;
        }
        final RelativeLayout.LayoutParams trParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // paddingY / 2 centres the grid in the space setupGrid left over.
        trParams.setMargins(0, (int) (displayMetrics.widthPixels / 4.3) + paddingY / 2, 0, 0);
        l.addView(gridView, trParams);
        l.invalidate();

        game.setMoving(false);
        // The basic tutorial tracks an instant event and places its two marked bricks.
        if (isShowBasicTutorial()) {
            if (isInstant() && firstSession)
                trackInstantFirstSessionEvent(instantFirstSessionAnalyticsStep);
            runLevel1Help();
        }
        if (isShowFlashTutorial()) {
            runFlashHelp();
        }

    }

    /**
     * Fills every cell with EmptyCell, or WallCell at the four corners when withCorners is set, so
     * no stale cells survive a rebuild.
     */
    public void fillEmptyBoard(Board board, boolean withCorners) {
        for (int row = 0; row < board.getRows(); row++) {
            for (int col = 0; col < board.getCols(); col++) {
                if (withCorners && (row == 0 && col == 0 || row == board.getRows() - 1 && col == 0
                        || row == 0 && col == board.getCols() - 1
                        || row == board.getRows() - 1 && col == board.getCols() - 1)) {
                    board.insert(row, col, new BoardCell(this, new WallCell(this, game, row, col), false));
                } else {
                    board.insert(row, col, new BoardCell(this, new EmptyCell(this, game, row, col), false));
                }
            }
        }
    }

    /**
     * Queues the step's event string and advances the step.
     */
    private void addInstantFirstSessionEventToQueue(int i) {
        instantFirstSessionEvents.add(i + instantFirstSessionAnalyticsTags.get(i));
        instantFirstSessionAnalyticsStep++;
    }

    /**
     * Step 0 is never logged through this overload.
     */
    private void trackInstantFirstSessionEvent(int i) {
        if (i > 0) {
            String tag = instantFirstSessionAnalyticsTags.get(i);
            trackInstantFirstSessionEvent("" + i + tag, true);
        }
    }

    private void trackInstantFirstSessionEvent(int i, boolean analytics) {
        trackInstantFirstSessionEvent(i + instantFirstSessionAnalyticsTags.get(i), analytics);
    }

    /**
     * Writes the event to the verbose log only, and advances the step when addEvent is true.
     */
    private void trackInstantFirstSessionEvent(String v, boolean addEvent) {
        Log.v("TEST!!!!!!!!!!!!", v + "   " + instantFirstSessionAnalyticsStep);
        if (addEvent) instantFirstSessionAnalyticsStep++;
    }

    /**
     * Shows a hand icon that pulses toward the next tutorial target and repeats until removeHand
     * clears it; nothing is drawn when neither tutorial is active.
     */
    private void animateTutorialHand() {
        RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
        removeHand();
        if (isShowBasicTutorial() || isShowFlashTutorial()) {
            hand = new ImageView(this);
            hand.setImageDrawable(getResources().getDrawable(R.drawable.hand));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int x = 0, y = 0;
            float x2 = 0, y2 = 0;
            // handSize is a seventh of the usable width, roughly one grid column, and all hand
            // positions are offsets in those units.
            int handSize = (displayMetrics.widthPixels - paddingX) / 7;
            params.width = displayMetrics.widthPixels / 4;
            params.height = displayMetrics.widthPixels / 4;
            switch (tutorialType) {
                default:
                    break;
                case Basic:
                    // The Basic tutorial adds a banner two thirds of the screen wide once and
                    // reuses it while it is attached.
                    if (tutorialInfo == null) {
                        tutorialInfo = new AutoResizeTextViewNew(this, false);
                        tutorialInfo.setGravity(Gravity.CENTER);
                        tutorialInfo.setTextSize(200);
                        tutorialInfo.setTextColor(Color.WHITE);
                        tutorialInfo.setBackground(getResources().getDrawable(R.drawable.trans_back_dark));
                        final RelativeLayout.LayoutParams trParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        trParams.width = displayMetrics.widthPixels * 2 / 3;
                        trParams.height = displayMetrics.widthPixels / 6;
                        trParams.leftMargin = displayMetrics.widthPixels / 6;
                        trParams.topMargin = paddingY / 4;
                        main.addView(tutorialInfo, trParams);
                    }
                    // Step 0 points at the top brick and step 1 at the right brick, with the drag
                    // offsets x2 and y2 hinting the slide direction.
                    if (tutorialStep == 0) {
                        tutorialInfo.setText(R.string.tutor_1);
                        x = paddingX / 2 + displayMetrics.widthPixels / 2;
                        y = (int) (paddingY / 2 + displayMetrics.widthPixels / 6 + handSize / 1.3);
                        x2 = (float) (-handSize / 1.5);
                        y2 = -handSize / 2;
                    } else if (tutorialStep == 1) {
                        tutorialInfo.setText(R.string.tutor_2);
                        x = displayMetrics.widthPixels - displayMetrics.widthPixels / 4 - handSize;
                        y = (int) (paddingY / 2 + displayMetrics.widthPixels / 6 + handSize * 4.6);
                        x2 = (float) (handSize * 1.3);
                        y2 = -handSize / 2;
                    }
                    break;
                // The Flash tutorial first points at the booster button on the right of the
                // booster row, then at the target cell in the grid.
                case Flash:
                    if (tutorialStep == 0) {
                        x = displayMetrics.widthPixels - displayMetrics.widthPixels / 4 + handSize / 2;
                        y = (int) (displayMetrics.widthPixels / 4.3);
                        x2 = 0;
                        y2 = -handSize / 2;
                    } else if (tutorialStep == 1) {
                        x = paddingX / 2 + displayMetrics.widthPixels / 2 + handSize / 7;
                        y = (int) (paddingY / 2 + handSize * 3 + displayMetrics.widthPixels / 6 + handSize / 1.8f);
                        x2 = 0;
                        y2 = 0;
                    }
                    break;
            }

            params.leftMargin = x;
            params.topMargin = y;
            // Scale 2 to 1 over 800 ms combined with the 600 ms translation; the listener replays
            // the same set, so it loops until hand is null.
            AnimationSet sa = new AnimationSet(true);
            Animation move = new TranslateAnimation(0, x2, 0, y2);
            move.setDuration(600);
            final Animation scale = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(800);
            sa.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // After each pass the hand is hidden for 700 ms, replayed, and switched to the
                // circle image 2200 ms later; every step checks hand because removeHand may run in
                // between.
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hand != null) {
                        hand.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (hand != null) {
                                    hand.setImageDrawable(getResources().getDrawable(R.drawable.hand));
                                    hand.startAnimation(sa);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (hand != null) {
                                                hand.setImageDrawable(getResources().getDrawable(R.drawable.hand_circle));
                                            }
                                        }
                                    }, 2200);

                                }
                            }
                        }, 700);
                    }
                }
            });
            sa.addAnimation(scale);
            sa.addAnimation(move);
            hand.setAnimation(sa);
            sa.start();
            hand.setLayoutParams(params);
            main.addView(hand);


            // The first pass switches to the circle image after 800 ms, when the scale animation
            // ends.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (hand != null) {
                        hand.setImageDrawable(getResources().getDrawable(R.drawable.hand_circle));
                    }
                }
            }, 800);
        }
    }

    /**
     * Left and right strips outside a third of paddingX map to -1, the rest of the side padding to
     * the border columns, and the middle divides evenly. For 1080 px width, no paddingX,
     * fieldPadding 36 and 7 columns, x = 500 gives (500 - 36) / 144 = column 3.
     */
    protected int getGridCol2(MotionEvent event, GridView gridView, Board board) {
        if (paddingX + fieldPadding > 0) {
            if (event.getX() < paddingX / 3) {
                return -1;
            } else if (event.getX() < paddingX / 2 + fieldPadding) {
                return 0;
            } else if (event.getX() > displayMetrics.widthPixels - paddingX / 3) {
                return -1;
            } else if (event.getX() > displayMetrics.widthPixels - (paddingX / 2 + fieldPadding)) {
                return board.getCols() - 1;
            }
        }
        return (int) ((event.getX() - (paddingX / 2 + fieldPadding)) / ((gridView.getWidth() - paddingX - fieldPadding * 2) / board.getCols()));
    }

    /**
     * Touches above the top padding return -1 and those within fieldPadding below it return row 0;
     * the rest divide the remaining height evenly into rows.
     */
    protected int getGridRow(MotionEvent event, GridView gridView, Board board) {
        if (fieldPadding + gridView.getPaddingTop() > 0) {
            if (event.getY() < gridView.getPaddingTop()) {
                return -1;
            } else if (event.getY() < gridView.getPaddingTop() + fieldPadding) {
                return 0;
            }
        }
        return (int) Math.floor((event.getY() - (gridView.getPaddingTop() + fieldPadding)) / ((gridView.getHeight() - (gridView.getPaddingTop() + fieldPadding * 2)) / board.getRows()));
    }

    /**
     * Measures the header itself and has no tutorial view.
     */
    protected void setupGrid(View gridView, LinearLayout scoreLayout, Board board) {
        setupGrid(gridView, scoreLayout, null, board, -1, true);
    }

    /**
     * Fits the board with square cells below the header and above the ad, putting leftover space
     * into padding: horizontal when the grid is too tall, vertical otherwise.
     */
    protected void setupGrid(View gridView, LinearLayout scoreLayout, View diffScore, Board board, int headerHeight, boolean top) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);
        // -1 means the header height has to be measured
        if (headerHeight == -1) {
            scoreLayout.measure(widthSpec, heightSpec);
            headerHeight = scoreLayout.getMeasuredHeight();
        }
        int tutorialHeight = 0;
        if (diffScore != null) {
            diffScore.measure(widthSpec, heightSpec);
            tutorialHeight = diffScore.getMeasuredHeight();
        }
        // Height left for the grid after the ad, header and optional tutorial view.
        int h = displayMetrics.heightPixels - getAdHeight() - headerHeight - tutorialHeight;
        // Square cells need width * rows / cols pixels of height.
        int bestGridHeight = (displayMetrics.widthPixels * board.getRows()) / board.getCols();
        // For a 1080 x 1920 screen, 150 px ad, 251 px header, rows 8 and cols 7: h = 1519 and the
        // grid needs 1234, so paddingY = 1519 - 1234 - 2 = 283. Were h 1000, paddingX would be
        // (1234 - 1000) * 0.5625 = 131.
        if (bestGridHeight > h) {
            paddingY = 0;
            paddingX = (int) ((bestGridHeight - h) * ((double) displayMetrics.widthPixels / displayMetrics.heightPixels));
        } else {
            paddingY = h - bestGridHeight - 2;
            paddingX = 0;
        }
        // Side padding narrows the grid so its cells shrink; with room to spare the header gets a
        // quarter of paddingY on top.
        if (bestGridHeight > h) {
            gridView.setPadding(paddingX / 2, 0, paddingX / 2, 0);
        } else if (top) {
            scoreLayout.setPadding(0, paddingY / 4, 0, 0);
        }
    }

    /**
     * Restarts immediately for premium users; others see an interstitial first and the restart
     * runs whether the ad is dismissed or fails to show.
     */
    public void resetClick() {
        if (PhUtils.hasActivePurchase()) {
            start(true);
            return;
        }
        PhUtils.showInterstitialAd(this, new AdCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                start(true);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                start(true);
            }
        });
    }

    /**
     * Instant sessions hide the grid while the offer is shown.
     */
    @Override
    public void showObbevelOfferAds() {
        if (isInstant())
            gridView.setVisibility(View.INVISIBLE);
        super.showObbevelOfferAds();
    }

    private void fillOptimizedBoard() {
        // Same level-to-layout choice as finishEndLevel, except displayed level 1 gets the basic
        // tutorial field and the flash tutorial check comes second; isMovePossible may wall off a
        // row when few moves exist.
        do {
            if (isShowBasicTutorial())
                fillSpecialField();
            else if (isShowFlashTutorial())
                fillFlashTutorialField();
            else if ((game.getLevel() + 1) == 2)
                setupLevel2Help();
            else if ((game.getLevel() + 1) == 3)
                setupLevel3Help();
            else if ((game.getLevel() + 1) == 4)
                setupLevel4Help();
            else if ((game.getLevel() + 1) == 5)
                setupLevel5Help();
            else if ((game.getLevel() + 1) == 6)
                setupLevel6Help();
            else if ((game.getLevel() + 1) == 7)
                setupLevel7Help();
            else if ((game.getLevel() + 1) == 8)
                setupLevel8Help();
            else if ((game.getLevel() + 1) == 9)
                setupLevel9Help();
            else if ((game.getLevel() + 1) == 10)
                setupLevel10Help();
            else
                fillRandomBlocks(getLevelBlocksNum());
        } while (!isMovePossible());
    }

    /**
     * Level 1 tutorial field: a BALL_0 pair in column 2 and a BALL_1 pair in row 5, with combo and
     * fast-bonus state reset like fillRandomBlocks does.
     */
    private void fillSpecialField() {
        {
            BallCell cell = new BallCell(this, game, 3, 2, ElementType.BALL_0);
            BoardCell bcell = new BoardCell(this, cell, true);
            board.insert(3, 2, bcell);

            BallCell cell2 = new BallCell(this, game, 4, 2, ElementType.BALL_0);
            BoardCell bcell2 = new BoardCell(this, cell2, true);
            board.insert(4, 2, bcell2);

            BallCell cell3 = new BallCell(this, game, 5, 3, ElementType.BALL_1);
            BoardCell bcell3 = new BoardCell(this, cell3, true);
            board.insert(5, 3, bcell3);

            BallCell cell4 = new BallCell(this, game, 5, 4, ElementType.BALL_1);
            BoardCell bcell4 = new BoardCell(this, cell4, true);
            board.insert(5, 4, bcell4);

            fastBlockOut = true;
            combo = 0;
            updateCombos(false);
        }
    }

    /**
     * The flash tutorial reuses the level 10 layout, where row 3, column 4 holds the cell the
     * tutorial asks to destroy.
     */
    private void fillFlashTutorialField() {
        setupLevel10Help();
    }

    /**
     * Picks one empty inner cell uniformly: first counts them, then inserts a ball at the chosen
     * index on a second pass. With no empty cell nothing is inserted.
     */
    private void randomCellOnField(ElementType elemType) {
        int count = 0, current = 0;
        for (int row = 1; row < board.getRows() - 1; row++)
            for (int col = 1; col < board.getCols() - 1; col++) {
                if (board.isEmptyAt(row, col)) {
                    count++;
                }
            }
        int defined = (int) (Math.random() * count);
        for (int row = 1; row < board.getRows() - 1; row++) {
            for (int col = 1; col < board.getCols() - 1; col++) {
                if (board.isEmptyAt(row, col)) {
                    current++;
                    if (defined == current - 1) {
                        BoardCell cell = new BoardCell(this, new BallCell(this, game, row, col, elemType), true);
                        cell.getCell().setPadding(0);
                        board.insert(row, col, cell);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Places num random balls one by one, so later balls never land on earlier ones; fewer are
     * placed if the field fills up.
     */
    public void fillRandomBlocks(int num) {
        for (int i = 0; i < num; i++) {
            randomCellOnField(genRandomType());
        }
        fastBlockOut = true;
        combo = 0;
        updateCombos(false);
    }

    /**
     * Fills the top and bottom rows and the left and right columns, corners excluded, with
     * random-type bricks that are not marked as on the board.
     */
    public void fillSideBricks() {
        for (int col = 1; col < board.getCols() - 1; col++) {
            BoardCell cell = new BoardCell(this, new BlockCell(this, game, 0 + 0, col, genRandomType()), false);
            cell.getCell().setPadding(0);
            board.insert(0 + 0, col, cell);
            BoardCell cell2 = new BoardCell(this, new BlockCell(this, game, board.getRows() - 1 + 0, col, genRandomType()), false);
            cell2.getCell().setPadding(0);
            board.insert(board.getRows() - 1 - 0, col, cell2);
        }
        for (int row = 1; row < board.getRows() - 1; row++) {
            BoardCell cell = new BoardCell(this, new BlockCell(this, game, row, 0 + 0, genRandomType()), false);
            cell.getCell().setPadding(0);
            board.insert(row, 0 + 0, cell);
            BoardCell cell2 = new BoardCell(this, new BlockCell(this, game, row, board.getCols() - 1 + 0, genRandomType()), false);
            cell2.getCell().setPadding(0);
            board.insert(row, board.getCols() - 1 - 0, cell2);
        }
    }

    /**
     * One extra ball type per threshold passed (10, 20, 40, 50, 70, 80, 90): level index 45 gives
     * 3, index 95 gives 7.
     */
    private int getAddonBalls() {
        return (game.getLevel() >= 10 ? 1 : 0)
                + (game.getLevel() >= 20 ? 1 : 0)
                + (game.getLevel() >= 40 ? 1 : 0)
                + (game.getLevel() >= 50 ? 1 : 0)
                + (game.getLevel() >= 70 ? 1 : 0)
                + (game.getLevel() >= 80 ? 1 : 0)
                + (game.getLevel() >= 90 ? 1 : 0);
    }

    /**
     * Overrides two border bricks with fixed types the tutorial steps rely on, shakes them, and
     * hides the header until the level ends.
     */
    private void runLevel1Help() {
        {
            tutorialType = TutorialType.Basic;
            BoardCell cell = new BoardCell(this, new BlockCell(this, game, 0, 3, ElementType.BALL_1), false);
            cell.getCell().setPadding(0);
            board.insert(0, 3, cell);
            BoardCell cell2 = new BoardCell(this, new BlockCell(this, game, 4, 6, ElementType.BALL_0), false);
            cell2.getCell().setPadding(0);
            board.insert(4, 6, cell2);
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            cell.startAnimation(shake);
            cell2.startAnimation(shake);
            scoreLayout.setVisibility(View.INVISIBLE);
            tutorialStep = 0;
        }
    }

    /**
     * Sets the stored charge count to exactly 4 for the tutorial, then shows the hand after 1500
     * ms. flash must already exist, which holds because updateBoosters runs for the same levels
     * that show this tutorial.
     */
    private void runFlashHelp() {
        tutorialType = TutorialType.Flash;
        tutorialStep = 0;
        ((SavesHandler)saves).setFlashBoosterCount(4);
        flash.update(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTutorialHand();
            }
        }, 1500);
    }

    /**
     * Nulling hand also ends the looping hand animation, since every scheduled step checks it.
     */
    private void removeHand() {
        if (hand != null) {
            if (hand.getAnimation() != null) {
                hand.clearAnimation();
            }
            if (hand.getParent() != null) {
                ((ViewGroup) hand.getParent()).removeView(hand);
            }
            hand = null;
        }
        if (tutorialInfo != null && tutorialInfo.getParent() != null) {
            ((ViewGroup) tutorialInfo.getParent()).removeView(tutorialInfo);
            tutorialInfo = null;
        }
    }

    /**
     * Rebuilds the booster row with a new flash button and turns flash mode off, followed by a
     * spacer a 25th of the width wide on the right.
     */
    public void updateBoosters(int size) {
        boostersLayout.removeAllViews();
        isFlashBoosterEnabled = false;
        flash = new BoosterButton(this);
        flash.init(this, size, BoosterType.Flash);
        setFlashOnClickListener();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.RIGHT;
        boostersLayout.addView(flash, params);
        params = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 25, size);
        params.gravity = Gravity.RIGHT;
        boostersLayout.addView(new View(this), params);
    }

    /**
     * Presses do nothing without charges; animateButton supplies the touch handling that calls
     * this click listener.
     */
    private void setFlashOnClickListener() {
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((SavesHandler) saves).getFlashBoosterCount() > 0) {
                    // In flash tutorial step 0 the first press removes the button's listeners so
                    // it cannot be toggled off during step 1, advances the step and points the
                    // hand at the target cell.
                    if (isShowFlashTutorial()) {
                        removeHand();
                        flash.setOnTouchListener(null);
                        flash.setOnClickListener(null);
                        tutorialStep++;
                        animateTutorialHand();
                    }
                    flash();
                }
            }
        });
        animateButton(flash);
    }

    /**
     * Toggles flash mode and tells every cell; switching it off also resolves any groups, since
     * destroyed cells may have opened new matches.
     */
    public void flash() {
        isFlashBoosterEnabled = !isFlashBoosterEnabled;
        for (int row = 0; row < board.getRows(); row++) {
            for (int col = 0; col < board.getCols(); col++) {
                if (board.get(row, col)!=null) board.get(row, col).flashBoosterPressed(isFlashBoosterEnabled);
            }
        }
        if (!isFlashBoosterEnabled) checkSolutions(false);
        flash.update(isFlashBoosterEnabled);
    }

    /**
     * Fades the cell out for 350 ms, then empties it, spends one charge and calls flash(), which
     * turns the mode off and checks for clears. Returns true so the touch is consumed.
     */
    private boolean destroyBlock(final int x, final int y) {
        SoundPlayer.getInstance().play(2);
        VibroSettings.getInstance().vibrate();
        final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        animation.setDuration(350);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                {
                    final BoardCell cellToInsert = new BoardCell(getContext(), new EmptyCell(BlockOutHD.this, game, x, y), false);
                    board.insert(x, y, cellToInsert);
                    notifyBoardAdater();
                    ((SavesHandler) saves).addFlashBoosterCount(-1);
                    flash();
                }
            }
        });

        board.get(x, y).startAnimation(animation);
        return true;
    }

    /**
     * Turns one inner row, chosen uniformly among rows 1 to 6, into WallCells from column 1 to
     * cols-2, overwriting what was there.
     */
    private void destroyRandomRow() {
        int rowi = new Random().nextInt(6);
        for (int coli = 1; coli < board.getCols()-1; coli++) {
            board.insert(rowi+1, coli, new BoardCell(this, new WallCell(this, game, rowi+1, coli), false));
        }
    }

    /**
     * Adds solution cells that count under isForMove to the free ring cells; below 5 a random row
     * is walled. It returns true on every path, so fillOptimizedBoard's loop body runs once per
     * call.
     */
    private boolean isMovePossible() {
        int moves = countMoves();
        ArrayList<BoardCell> sol = getSolutions();
        for (BoardCell cell : sol)
            if (isForMove(cell)) moves++;
        if (moves < 5) destroyRandomRow();
        return true;
    }

    /**
     * Both lookups create a default ResourceHandler when none exists yet, so calls before
     * initResHandler still get resources.
     */
    @Override
    public int getSoundResource(final SoundId id) {
        if (resHandler == null) {
            resHandler = new ResourceHandler(this);
        }
        return resHandler.getSoundResource(id);
    }

    @Override
    public Drawable getResource(final ElementType type) {
        if (resHandler == null) {
            resHandler = new ResourceHandler(this);
        }
        return resHandler.getResource(type);
    }

    public Drawable getResourceSpec(ElementType type, int index) {
        return null;
    }

    /**
     * Cycles the art mode 0, 1, 2, 0 and reloads the handler; the caller then restarts so views
     * pick up the new art.
     */
    private void changeArt() {
        int artType = (saves.getIntParam(ART_MODE_NEW, 0) + 1);
        if (artType > 2) artType = 0;
        saves.setIntParam(ART_MODE_NEW, artType);
        initResHandler();
    }

    /**
     * Mode 0 and 1 use the two alternative handlers with the x1 background; any other value uses
     * the default handler and background.
     */
    private void initResHandler() {
        int artType = saves.getIntParam(ART_MODE_NEW, 0);
        if (artType == 0) {
            resHandler = new ResourceHandler2(this);
            mainGameView.setBackgroundResource(R.drawable.background_x1);
        } else if (artType == 1) {
            resHandler = new ResourceHandler3(this);
            mainGameView.setBackgroundResource(R.drawable.background_x1);
        } else {
            mainGameView.setBackgroundResource(R.drawable.background);
            resHandler = new ResourceHandler(this);
        }
    }

    /**
     * Shows the zero-based level index plus one.
     */
    private void updateLevel() {
        String levelText = (game.getLevel() + 1) + "";
        levelView.setText(levelText);
        updateTextSize();
    }

    /**
     * Rebuilds the header row: spacer, menu, score column, next-piece preview, level column and
     * restart button, all sized as fractions of the screen width.
     */
    public void updateHeader() {
        scoreLayout.removeAllViews();
        final TableLayout header = new TableLayout(this);
        header.setStretchAllColumns(true);
        final TableRow topRow = new TableRow(this);
        topRow.setGravity(Gravity.CENTER);

        // MENU
        menu = new ImageView(this);
        menu.setBackground(getResources().getDrawable(R.drawable.button_menu));
        menu.setContentDescription(getString(R.string.menu_title));
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {
                    menu.setClickable(false);
                    openOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        animateButton(menu);
        final LinearLayout temp = new LinearLayout(this);
        temp.setGravity(Gravity.CENTER);
        // Its text is set by a runnable posted 50 ms later, after this method has also created
        // pointsString, because updateLevel calls updateTextSize, which sizes both views together.
        levelView = new AutoResizeTextViewNew (this, true);
        levelView.setGravity(Gravity.CENTER);
        levelView.setTypeface(GAME_FONT);
        levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54);
        levelView.setTextColor(levelColor);

        (handler).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLevel();
            }
        }, 50);
        flipper2 = new ViewFlipper(this);
        TableLayout elemsLayout = new TableLayout(this);
        elemsLayout.setStretchAllColumns(true);
        elemsLayout.setGravity(Gravity.CENTER);
        TableRow tableRow = new TableRow(this);
        tableRow.setGravity(Gravity.CENTER);
        elemsLayout.addView(tableRow, displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6);
        TableLayout elemsLayout3 = new TableLayout(this);
        elemsLayout3.setStretchAllColumns(true);
        elemsLayout3.setGravity(Gravity.CENTER);
        tableRow = new TableRow(this);
        tableRow.setGravity(Gravity.CENTER);
        elemsLayout3.addView(tableRow);
        flipper2.addView(elemsLayout, displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6);

        TableLayout tutor = new TableLayout(this);

        TableRow row = new TableRow(this);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TableRow row2 = new TableRow(this);
        row2.setGravity(Gravity.CENTER_VERTICAL);

        TextView tutorInfo = new TextView(this);
        tutorInfo.setGravity(Gravity.CENTER);
        tutorInfo.setText(R.string.next);
        tutorInfo.setTypeface(GAME_FONT);
        tutorInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tutorInfo.setTextColor(levelColor);

        row.addView(tutorInfo, displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 24);

        nextView = new ImageView(this);
        // nextView must exist before updateNext draws the first preview into it.
        updateNext();
        tutor.addView(new View(this), displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 48);
        tutor.addView(row2, displayMetrics.widthPixels / 6, displayMetrics.widthPixels * 3 / 24);
        tutor.addView(new View(this), displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 48);
        updateCombos(false);

        final TextView points = new TextView(this);
        points.setGravity(Gravity.CENTER);
        points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        points.setTypeface(GAME_FONT);
        points.setTextColor(Color.parseColor("#829fd9"));
        points.setText(getResources().getString(R.string.score2).toUpperCase());
        pointsString = new AutoResizeTextViewNew (this, true);
        pointsString.setGravity(Gravity.CENTER);
        pointsString.setTypeface(GAME_FONT);
        pointsString.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54);
        pointsString.setTextColor(Color.WHITE);

        final LinearLayout pointsLayout = new LinearLayout(this);
        pointsLayout.setOrientation(LinearLayout.VERTICAL);
        pointsLayout.setGravity(Gravity.CENTER);
        // Starts with the saved total plus the run's score; the first updateScore replaces it with
        // the run's score.
        pointsString.setText("" + (saves.getSavedTOTALScoreLong() + game.getScore()));
        points.setShadowLayer(10, 0, 3, Color.parseColor("#616d6f"));
        pointsString.setShadowLayer(10, 0, 3, Color.parseColor("#616d6f"));
        final LinearLayout temp2 = new LinearLayout(this);
        temp2.setOrientation(LinearLayout.HORIZONTAL);
        temp2.setGravity(Gravity.CENTER);
        ImageView info = new ImageView(this);
        info.setImageDrawable(getResources().getDrawable(R.drawable.info2));
        temp2.addView(points, displayMetrics.widthPixels / 5 - displayMetrics.widthPixels / 24 - displayMetrics.widthPixels / 128, displayMetrics.widthPixels / 16);
        final LinearLayout temp3 = new LinearLayout(this);
        temp3.setGravity(Gravity.TOP);
        temp3.addView(info, displayMetrics.widthPixels / 36, displayMetrics.widthPixels / 16);
        temp2.addView(temp3, displayMetrics.widthPixels / 36, displayMetrics.widthPixels / 16);
        points.setGravity(Gravity.CENTER);

        // Opens the score screen; the label row is disabled for 500 ms after each tap.
        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp2.setEnabled(false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        temp2.setEnabled(true);
                    }
                }, 500);
                handleHighScoreClick();
            }
        });
        pointsLayout.addView(temp2, displayMetrics.widthPixels / 5, displayMetrics.widthPixels / 16);
        pointsLayout.addView(pointsString, displayMetrics.widthPixels / 5, displayMetrics.widthPixels / 10);

        ImageView restart = new ImageView(this);
        restart.setContentDescription(getString(R.string.restart));
        restart.setBackground(getResources().getDrawable(R.drawable.button_restart));
        restart.setPadding(displayMetrics.widthPixels / 24, 0, displayMetrics.widthPixels / 24, 0);
        // The restart button goes through resetClick and its interstitial.
        restart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetClick();
            }
        });
        animateButton(restart);

        final LinearLayout levelLayout = new LinearLayout(this);
        levelLayout.setOrientation(LinearLayout.VERTICAL);
        levelLayout.setGravity(Gravity.CENTER);

        final LinearLayout levelTitleLayout = new LinearLayout(this);
        levelTitleLayout.setGravity(Gravity.CENTER);
        TextView level2 = new TextView(this);
        level2.setGravity(Gravity.CENTER);
        level2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        level2.setTypeface(GAME_FONT);
        level2.setTextColor(Color.parseColor("#829fd9"));
        level2.setText(getResources().getString(R.string.level).toUpperCase());
        levelTitleLayout.addView(level2, displayMetrics.widthPixels / 5 - displayMetrics.widthPixels / 24 - displayMetrics.widthPixels / 128, displayMetrics.widthPixels / 16);
        levelLayout.addView(levelTitleLayout, displayMetrics.widthPixels / 5, displayMetrics.widthPixels / 16);
        levelLayout.addView(levelView, displayMetrics.widthPixels / 5, displayMetrics.widthPixels / 10);
        level2.setShadowLayer(10, 0, 3, Color.parseColor("#616d6f"));
        levelView.setShadowLayer(10, 0, 3, Color.parseColor("#616d6f"));
        {
            // Both titles take the smaller fitted size so "score" and "level" labels match.
            float levelS = getFitTextSize(level2);
            float pointsS = getFitTextSize(points);
            if (levelS <= pointsS) {
                level2.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelS);
                points.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelS);
            } else {
                level2.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointsS);
                points.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointsS);
            }
        }
        // Spacer widths balance the row; every cell uses the header height of width / 4.3 except
        // the buttons and preview.
        topRow.addView(new View(this), displayMetrics.widthPixels / 36, (int) (displayMetrics.widthPixels / 4.3));
        topRow.addView(menu, displayMetrics.widthPixels / 12, displayMetrics.widthPixels / 11);
        topRow.addView(new View(this), displayMetrics.widthPixels / 120, (int) (displayMetrics.widthPixels / 4.3));
        topRow.addView(pointsLayout, displayMetrics.widthPixels / 5 + displayMetrics.widthPixels / 36, (int) (displayMetrics.widthPixels / 4.3));
        topRow.addView(new View(this), displayMetrics.widthPixels / 72, (int) (displayMetrics.widthPixels / 4.3));
        topRow.addView(nextView, displayMetrics.widthPixels / 8, displayMetrics.widthPixels / 8);
        topRow.addView(new View(this), displayMetrics.widthPixels / 72, (int) (displayMetrics.widthPixels / 4.3));
        topRow.addView(new View(this), displayMetrics.widthPixels / 72, (int) (displayMetrics.widthPixels / 4.3));
        topRow.addView(levelLayout, displayMetrics.widthPixels / 5, (int) (displayMetrics.widthPixels / 4.3));
        topRow.addView(new View(this), displayMetrics.widthPixels / 72, (int) (displayMetrics.widthPixels / 4.3));
        topRow.addView(restart, displayMetrics.widthPixels / 12, displayMetrics.widthPixels / 11);
        topRow.addView(new View(this), displayMetrics.widthPixels / 36, (int) (displayMetrics.widthPixels / 4.3));

        header.addView(topRow, displayMetrics.widthPixels, (int) (displayMetrics.widthPixels / 4.3));
        scoreLayout.addView(header, displayMetrics.widthPixels, (int) (displayMetrics.widthPixels / 4.3));
        // Debug taps exist only with TEST_MODE.
        if (TEST_MODE) {
            levelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishEndLevel();
                }
            });
        }
        if (TEST_MODE) {
            pointsString.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saves.setSavedTOTALGames(0);
                    start(false);
                }
            });
        }
    }

    /**
     * Fits both header numbers and applies the smaller size to both, so a long score also shrinks
     * the level number.
     */
    private void updateTextSize() {
        float pointsS = getFitTextSize(pointsString);
        float levelS = getFitTextSize(levelView);
        if (pointsS <= levelS) {
            pointsString.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointsS);
            levelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointsS);
        } else {
            pointsString.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelS);
            levelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelS);
        }
    }

    /**
     * Both overloads select the score tab and open the score screen.
     */
    @Override
    public void showRecords(String game_type, boolean showId, boolean player) {
        saves.setScoreTab(game_type);
        ScoreScreen.show(false);
    }

    @Override
    public void showRecords(String game_type, boolean showId) {
        saves.setScoreTab(game_type);
        ScoreScreen.show(false);
    }

    public void handleHighScoreClick() {
        showRecords(GAME_TYPE_UNLIM, false);
    }

    @Override
    protected int getMusicMainResource() {
        return R.raw.music;
    }

    /**
     * True when the process is in the foreground or visible.
     */
    public boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    /**
     * Returning false while a brick is moving keeps the menu from opening mid-move.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (game.isMoving()) {
            return false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A configuration change goes through startGame again, including the privacy flow and the
     * splash fade.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        startGame();
    }

    /**
     * Refreshes the Firebase user, which onRelaunchComplete and storeDataFirestore depend on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        user = mAuth.getCurrentUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("TestGame", "onPause");
    }

    /**
     * Code 2002 is the notification permission request from askForNotification; a grant schedules
     * the worker, a denial cancels all work and marks pushes stopped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2002:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendNotification();
                    saves.setBooleanParam("pushstopped", false);
                } else {
                    WorkManager.getInstance(this).cancelAllWork();
                    saves.setBooleanParam("pushstopped", true);
                    saves.setStringParam("reward_notif_time", " ");
                }
        }
    }

    /**
     * Saves progress only when no ad is showing and a game has started, so an ad covering the
     * activity does not trigger a write.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.v("TestGame", "onStop");
        if (!isAdOpened() && gameAlreadyStarted) {
            storeDataFirestore();
            storeCookie();
        }
    }

    /**
     * Flushes queued instant first-session events and logs a Close event for the last reached step
     * before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (isInstant() && firstSession && instantFirstSessionAnalyticsStep > 0) {
            if (instantFirstSessionEvents.size() > 0) {
                for (String event : instantFirstSessionEvents) {
                    trackInstantFirstSessionEvent(event, false);
                }
                instantFirstSessionEvents.clear();
            }
            int lastStep = instantFirstSessionAnalyticsStep - 1;
            trackInstantFirstSessionEvent(lastStep + instantFirstSessionAnalyticsTags.get(lastStep) + "Close", false);
        }
        super.onDestroy();
    }

    /**
     * First relaunch with no sign-in running starts silent sign-in, which leads to the progress
     * load and game start; once the game runs, the daily reward is checked 1500 ms later instead.
     */
    @Override
    public void onRelaunchComplete(RelaunchResult result) {
        if ((signedInAccount == null || user == null) && !gameAlreadyStarted && !signInStarted) {
            signInSilently();
        }
        if (gameAlreadyStarted) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDailyReward();
                }
            }, 1500);
        }
    }

    /**
     * Code 10012 is the interactive sign-in started by startSignInIntent; code 10013 with
     * RESULT_OK retries silent sign-in when an account or user is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10012) {
            if (requestCode == 10013 && resultCode == RESULT_OK && (signedInAccount == null || user == null)) {
                signInSilently();
            }
        } else {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            System.out.println("TestGame!!!! google sign in result: " + result.getStatus());
            // On success the cancelled flag is cleared. With a user already present the cloud load
            // runs and Firebase auth is refreshed too; without one, a server auth code leads to
            // Firebase auth, otherwise only the local cache is read.
            if (result.isSuccess()) {
                saves.setBooleanParam("SignInWasCancelled", false);
                signedInAccount = result.getSignInAccount();
                setViewFroPopups(signedInAccount);
                System.out.println("TestGame!!!! signed in: success " + signedInAccount.getEmail());
                if (saves.getIntParam(GAME_LEVEL, 0) + 1 > 10 && isInstant() && firstSession) {
                    trackInstantFirstSessionEvent("9" + instantFirstSessionAnalyticsTags.get(instantFirstSessionAnalyticsTags.size() - 1) + "Success", false);
                    instantFirstSessionAnalyticsStep = -1;
                }
                if (user != null) {
                    loadDataFirestore(user);
                    firebaseAuthWithGoogle(signedInAccount.getServerAuthCode());
                } else if (signedInAccount.getServerAuthCode() != null && !signedInAccount.getServerAuthCode().isEmpty()) {
                    firebaseAuthWithGoogle(signedInAccount.getServerAuthCode());
                } else {
                    loadOfflineDataFirestore();
                }
            } else {
                // Status 12501 records SignInWasCancelled so later level ends do not prompt again.
                if (result.getStatus().getStatusCode() == 12501) {
                    saves.setBooleanParam("SignInWasCancelled", true);
                    if (saves.getIntParam(GAME_LEVEL, 0) + 1 > 10 && isInstant() && firstSession) {
                        trackInstantFirstSessionEvent("9" + instantFirstSessionAnalyticsTags.get(instantFirstSessionAnalyticsTags.size() - 1) + "Cancelled", false);
                        instantFirstSessionAnalyticsStep = -1;
                    }
                }
                if (result.getStatus().getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                    System.err.println("TestGame!!!! signed in: error  sign_in_required ");
                    if (saves.getIntParam(GAME_LEVEL, 0) + 1 > 10 && isInstant() && firstSession) {
                        trackInstantFirstSessionEvent("9" + instantFirstSessionAnalyticsTags.get(instantFirstSessionAnalyticsTags.size() - 1) + "Error", false);
                        instantFirstSessionAnalyticsStep = -1;
                    }
                }
                // Any failure falls back to loading with no user, which reads the local cache and
                // still starts the game.
                loadDataFirestore(null);
                System.err.println("TestGame!!!!+signed in: error " + result.getStatus().getStatusMessage());
            }
        }
    }

    /**
     * Tries to reuse the last account, then a silent sign-in, and hands the result to Firebase
     * auth or a progress load; every successful path ends in a load that starts the game.
     */
    private void signInSilently() {
        signInStarted = true;
        System.out.println("TestGame!!! Start Sign in");
        if (isInstant() && firstSession) {
            addInstantFirstSessionEventToQueue(instantFirstSessionAnalyticsStep);
        }
        // signInOptions is only built here, so startSignInIntent and sign-out rely on this method
        // having run first.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestServerAuthCode(getString(R.string.default_web_client_id)).build();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        signedInAccount = account;
        // With both a Firebase user and a Google account that still has the required scopes, the
        // cloud progress is loaded directly; otherwise the silent sign-in below asks for them.
        if (user != null && account != null && GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            setViewFroPopups(signedInAccount);
            System.out.println("TestGame!!!! already signed in: " + signedInAccount.getEmail());
            loadDataFirestore(user);
        } else {
            // Without a connection the load goes straight to loadDataFirestore with the current
            // user, which reads the cache when there is none.
            ObbevelActivity.isOnline(online -> {
                if (online) {
                    GoogleSignIn.getClient(getContext(), signInOptions).silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                if (isInstant() && firstSession) {
                                    instantFirstSessionAnalyticsTags.set(instantFirstSessionAnalyticsStep, instantFirstSessionAnalyticsTags.get(instantFirstSessionAnalyticsStep) + "Success");
                                    addInstantFirstSessionEventToQueue(instantFirstSessionAnalyticsStep);
                                }
                                signedInAccount = task.getResult();
                                setViewFroPopups(signedInAccount);
                                System.out.println("TestGame!!!! silent signed in: success " + signedInAccount.getEmail());
                                // A non-empty server auth code allows Firebase sign-in; otherwise
                                // only cached progress is read.
                                if (signedInAccount.getServerAuthCode() != null && !signedInAccount.getServerAuthCode().isEmpty()) {
                                    firebaseAuthWithGoogle(signedInAccount.getServerAuthCode());
                                } else {
                                    loadOfflineDataFirestore();
                                }
                            } else {
                                if (isInstant() && firstSession) {
                                    instantFirstSessionAnalyticsTags.set(instantFirstSessionAnalyticsStep, instantFirstSessionAnalyticsTags.get(instantFirstSessionAnalyticsStep) + "Failure");
                                    addInstantFirstSessionEventToQueue(instantFirstSessionAnalyticsStep);
                                    for (String event : instantFirstSessionEvents) {
                                        trackInstantFirstSessionEvent(event, false);
                                    }
                                    instantFirstSessionEvents.clear();
                                }
                                System.err.println("TestGame!!!!+silent signed in: failure");
                                // The condition reduces to isInstant() and a displayed level of 10
                                // or less; since isInstant returns false here, a failed silent
                                // sign-in always opens the interactive sign-in screen.
                                if (isInstant() && (!isInstant() || saves.getIntParam(GAME_LEVEL, 0) + 1 <= 10)) {
                                    loadDataFirestore(user);
                                } else {
                                    startSignInIntent();
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            ErrorLog.log("safasdf" + e.getMessage());
                            e.printStackTrace();
                        }
                    });
                } else {
                    loadDataFirestore(user);
                }
            });
        }
    }

    /**
     * Launches the sign-in screen with request code 10012, handled in onActivityResult.
     */
    private void startSignInIntent() {
        if (saves.getIntParam(GAME_LEVEL, 0) + 1 > 10 && isInstant() && firstSession) {
            trackInstantFirstSessionEvent("8" + instantFirstSessionAnalyticsTags.get(instantFirstSessionAnalyticsTags.size() - 1) + "Start", true);
        }
        startActivityForResult(GoogleSignIn.getClient(getContext(), signInOptions).getSignInIntent(), 10012);
    }

    /**
     * Shows game service popups at the top centre of the activity's content view.
     */
    private void setViewFroPopups(GoogleSignInAccount account) {
        GamesClient popupClient = Games.getGamesClient(getContext(), account);
        popupClient.setViewForPopups(findViewById(android.R.id.content));
        popupClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Exchanges the server auth code for a Firebase credential; success loads the user's cloud
     * progress, failure or a null code loads with no user.
     */
    private void firebaseAuthWithGoogle(String serverAuthCode) {
        if (serverAuthCode != null) {
            AuthCredential credential = PlayGamesAuthProvider.getCredential(serverAuthCode);
            mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        System.out.println("TestGame!!!! signInWithCredential:success");
                        user = mAuth.getCurrentUser();
                        loadDataFirestore(user);
                    } else {
                        System.err.println("TestGame!!!! signInWithCredential:failure" + task.getException());
                        loadDataFirestore(null);
                    }
                }
            });
        } else {
            loadDataFirestore(null);
        }
    }

    /**
     * Null or empty ids are ignored, so a load without a user keeps the previous id.
     */
    private void setUID(String uID) {
        if (uID != null && !uID.isEmpty()) {
            // Another id (another account signed in after a sign-out) needs its own document.
            if (!uID.equals(this.uID)) {
                progress = null;
            }
            this.uID = uID;
        }
    }

    /**
     * Lazily creates the reference in users_game_progress; stays null without an id, which sends
     * loads to the cache path.
     */
    private DocumentReference getDocument() {
        if (progress == null) {
            if (uID != null && !uID.isEmpty()) {
                progress = db.collection("users_game_progress").document(uID);
            }
        }
        return progress;
    }

    /**
     * Records the user's id, creates the Firestore client once, then reads the user's document
     * online or the local cache otherwise.
     */
    private void loadDataFirestore(FirebaseUser user) {
        setUID(user != null ? user.getUid() : "");
        if (db == null) {
            db = FirebaseFirestore.getInstance();
            // Offline persistence with the cache size set to -1L, Firestore's unlimited value, so
            // the cache path can find progress without a connection.
            FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).setCacheSizeBytes(-1L).build();
            db.setFirestoreSettings(settings);
        }
        if (user != null && getDocument() != null) {
            loadOnlineDataFirestore();
        } else {
            loadOfflineDataFirestore();
        }
    }

    /**
     * Reads progress from the local cache and merges it into saves, then starts the game or
     * refreshes the score.
     */
    private void loadOfflineDataFirestore() {
        db.collection("users_game_progress").get(Source.CACHE).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshot) {
                boolean progressRestored = true;
                Progress progress;
                // Takes the last document the cached collection query returns.
                if (snapshot.getDocuments().size() > 0) {
                    progress = snapshot.getDocuments().get(snapshot.size() - 1).toObject(Progress.class);
                } else {
                    progress = null;
                }
                // Merge rule: score, flash charges and level each keep the larger of local and
                // stored values; ad removal and the flash tutorial flag are only ever turned on.
                if (progress != null) {
                    if (saves.getLongParam(GAME_SCORE, 0L) <= progress.getTotalScore()) {
                        saves.setLongParam(GAME_SCORE, progress.getTotalScore());
                    }
                    if (((SavesHandler) saves).getFlashBoosterCount() <= progress.getFlashCount()) {
                        ((SavesHandler) saves).setFlashBoosterCount(progress.getFlashCount());
                    }
                    // A local level ahead of the stored one marks progress as not restored, so a
                    // running game is left as it is.
                    if (saves.getIntParam(GAME_LEVEL, 0) <= progress.getSavedTotalGames()) {
                        saves.setIntParam(GAME_LEVEL, progress.getSavedTotalGames());
                    } else {
                        progressRestored = false;
                    }
                    if (!saves.isAdRemoved()) {
                        saves.setAdRemoved(progress.getNoAds());
                    }
                    if (!saves.getBooleanParam(FLASH_TUTORIAL, false)) {
                        saves.setBooleanParam(FLASH_TUTORIAL, progress.isFlashTutorialNeeded());
                    }
                } else {
                    progressRestored = false;
                }
                if (isInstant() && firstSession && instantFirstSessionAnalyticsStep > 0) {
                    if (saves.getIntParam(GAME_LEVEL, 0) > 0) {
                        trackInstantFirstSessionEvent("ProgressRestored", false);
                        instantFirstSessionAnalyticsStep = -1;
                    } else {
                        for (String event : instantFirstSessionEvents) {
                            trackInstantFirstSessionEvent(event, false);
                        }
                        instantFirstSessionEvents.clear();
                    }
                }
                // A running game with local progress ahead only refreshes the score; otherwise
                // startGame runs so start(false) reloads the merged level and score.
                if (gameAlreadyStarted && !progressRestored) {
                    updateScore();
                } else {
                    startGame();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (isInstant() && firstSession && instantFirstSessionAnalyticsStep > 0) {
                    if (saves.getIntParam(GAME_LEVEL, 0) > 0) {
                        trackInstantFirstSessionEvent("ProgressRestored", false);
                        instantFirstSessionAnalyticsStep = -1;
                    } else {
                        for (String event : instantFirstSessionEvents) {
                            trackInstantFirstSessionEvent(event, false);
                        }
                        instantFirstSessionEvents.clear();
                    }
                }
                // A failed cache read still starts the game the first time.
                if (!gameAlreadyStarted) {
                    startGame();
                } else {
                    updateScore();
                }
            }
        });
    }

    /**
     * Reads the user's own document and applies the same merge as the cache path; a failed read
     * falls back to the cache.
     */
    private void loadOnlineDataFirestore() {
        getDocument().get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {
                Progress progress = snapshot.toObject(Progress.class);
                boolean progressRestored;
                if (progress != null) {
                    Log.v("TestGame", saves.getLongParam(GAME_SCORE, 0L) + "   " + saves.getSavedTOTALScoreLong());
                    if (saves.getLongParam(GAME_SCORE, 0L) <= progress.getTotalScore()) {
                        saves.setLongParam(GAME_SCORE, progress.getTotalScore());
                    }
                    if (((SavesHandler) saves).getFlashBoosterCount() <= progress.getFlashCount()) {
                        ((SavesHandler) saves).setFlashBoosterCount(progress.getFlashCount());
                    }
                    // progressRestored is true only when the stored level is at least the local
                    // one.
                    if (saves.getIntParam(GAME_LEVEL, 0) <= progress.getSavedTotalGames()) {
                        saves.setIntParam(GAME_LEVEL, progress.getSavedTotalGames());
                        progressRestored = true;
                    } else {
                        progressRestored = false;
                    }
                    if (!saves.isAdRemoved()) {
                        saves.setAdRemoved(progress.getNoAds());
                    }
                    if (!saves.getBooleanParam(FLASH_TUTORIAL, false)) {
                        saves.setBooleanParam(FLASH_TUTORIAL, progress.isFlashTutorialNeeded());
                    }
                } else {
                    progressRestored = false;
                }
                if (isInstant() && firstSession && instantFirstSessionAnalyticsStep > 0) {
                    if (saves.getIntParam(GAME_LEVEL, 0) > 0) {
                        trackInstantFirstSessionEvent("ProgressRestored", false);
                        instantFirstSessionAnalyticsStep = -1;
                    } else {
                        for (String event : instantFirstSessionEvents) {
                            trackInstantFirstSessionEvent(event, false);
                        }
                        instantFirstSessionEvents.clear();
                    }
                }
                if (gameAlreadyStarted && !progressRestored) {
                    updateScore();
                } else {
                    startGame();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loadOfflineDataFirestore();
            }
        });
    }

    /**
     * Writes the current saves to the user's document only with an id, an account and a document
     * reference; merge keeps stored fields Progress does not set.
     */
    private void storeDataFirestore() {
        if (uID != null && signedInAccount != null && getDocument() != null) {
            Log.v("TestGame", "" + getDocument());
            // Progress takes score, level, flash charges, ad removal and the flash tutorial flag
            // in that order.
            Progress currentProgress = new Progress(saves.getLongParam(GAME_SCORE, 0L),
                    saves.getIntParam(GAME_LEVEL, 0), ((SavesHandler) saves).getFlashBoosterCount(),
                    saves.isAdRemoved(), saves.getBooleanParam(FLASH_TUTORIAL, false));
            Log.v("TestGame", "" + currentProgress);
            getDocument().set(currentProgress, SetOptions.merge());
            Log.v("TestGame", "set listenter");
        }
    }

    /**
     * Instant sessions serialise the same progress snapshot with Java serialisation; a failure is
     * only printed.
     */
    private void storeCookie() {
        if (isInstant()) {
            try {
                convertToBytes(new Progress(saves.getLongParam(GAME_SCORE, 0L),
                        saves.getIntParam(GAME_LEVEL, 0), ((SavesHandler) saves).getFlashBoosterCount(),
                        saves.isAdRemoved(), saves.getBooleanParam(FLASH_TUTORIAL, false)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the view's click handling with touch feedback: down dims to half alpha, up restores
     * it and fires performClick. Returning true on every event means clicks happen only through
     * this handler.
     */
    @Override
    public void animateButton(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Down consumes the event so the up event comes back to this listener.
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        v.performClick();
                        break;
                }
                // Any other action, such as a cancel, restores full alpha.
                v.setAlpha(1f);
                return true;
            }
        });
    }

    /**
     * Builds the in-game menu dialog: play or duel, settings, help, remove ads, restart, global
     * scores, legal links, support, share, rate, sign-in and sign-out, with a shared text size.
     */
    @Override
    public void showMenuDialogNew() {
        final GameManager manager = GameManager.getInstance();
        final ActivityHost inActivity = manager.getHost();
        final Dialog dialog = new Dialog(inActivity.getContext());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.cancel();
                    return true;
                }
                return false;
            }
        });

        displayMetrics = new DisplayMetrics();
        ((Activity) inActivity.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int localDisplay = displayMetrics.widthPixels;
        int btnCount = 7;
        Button[] btns = new Button[btnCount];

        dialog.setContentView(R.layout.dialog);
        float propotion = 1.15f;
        // For a 1080 px wide screen the menu is 11 * 1080 / 14 = 848 px times 1.15, 975 px, wide
        // and 1200 * 1.15 = 1380 px high; the window is 1407 px high.
        LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams((int) (11 * localDisplay / 14 * propotion), (int) (10 * localDisplay / 9 * propotion));
        LinearLayout scroll = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
        dialog.getWindow().setLayout((int) (11 * localDisplay / 14 * propotion), (int) (10.2 * localDisplay / 9 * propotion));
        parent.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(R.id.menu).setLayoutParams(parent);
        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(R.id.title);
        title.setTextSize(200);
        title.setTypeface(manager.getHost().getDialogFont());
        title.setShadowLayer(0, 0, 0, 0);
        title.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(localDisplay * 20 / 27, (int) (localDisplay / 8 * propotion));
        title_params.gravity = Gravity.LEFT;
        title.setLayoutParams(title_params);
        title.setPadding(localDisplay / 15, localDisplay / 50, localDisplay / 15, localDisplay / 40);
        ImageView exit = (ImageView) dialog.findViewById(R.id.exit);
        exit.setContentDescription(getString(R.string.dialog_close));
        LinearLayout.LayoutParams exit_params = new LinearLayout.LayoutParams(localDisplay / 15, localDisplay / 15);
        exit_params.gravity = Gravity.CENTER;
        exit.setLayoutParams(exit_params);
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // btns gathers the buttons that take part in the text-size fit; noads is skipped for
        // premium users.
        Button mainButton = (Button) dialog.findViewById(R.id.menu_play);

        mainButton.setTypeface(manager.getHost().getDialogFont());
        mainButton.setGravity(Gravity.CENTER);
        mainButton.setPadding(localDisplay / 36, 0, localDisplay / 36, localDisplay / 144);
        btns[0] = mainButton;
        // From the menu the main button opens a duel; in game it changes the art set behind the
        // black-screen fade and restarts.
        if (inMenu) {
            mainButton.setText(R.string.duel_menu_item);
            mainButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.openDuel();
                    dialog.cancel();
                }
            });
        } else {
            mainButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    {
                        if (obbevelOfferAdsPopup != null) {
                            obbevelOfferAdsPopup.dismiss();
                            obbevelOfferAdsPopup = null;
                        }
                    }
                    dialog.cancel();
                    // Closes any offer popup first so it does not stay over the restarted game.
                    setBlackScreen(new Runnable() {
                        @Override
                        public void run() {
                            changeArt();
                            start(true);
                            PhUtils.onHappyMoment(BlockOutHD.this);
                        }
                    });
                }
            });
        }

        Button settings = (Button) dialog.findViewById(R.id.menu_settings);
        settings.setTypeface(manager.getHost().getDialogFont());
        settings.setGravity(Gravity.CENTER);
        btns[1] = settings;

        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                recordHandler.showSettings(BlockOutHD.this, false);
            }
        });
        Button help = (Button) dialog.findViewById(R.id.menu_help);
        help.setTypeface(manager.getHost().getDialogFont());
        help.setGravity(Gravity.CENTER);
        btns[2] = help;
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                DialogUtils.showInfo(R.string.help, R.string.help_content, R.string.dialog_ok, false);
            }
        });

        Button noads = (Button) dialog.findViewById(R.id.menu_about_noads);
        noads.setTypeface(manager.getHost().getDialogFont());
        noads.setGravity(Gravity.CENTER);
        // Premium users do not see the remove-ads entry, which shifts the later buttons down one
        // slot in btns.
        if (PhUtils.hasActivePurchase()) {
            noads.setVisibility(View.GONE);
        } else {
            noads.setText(R.string.menu_no_ads);
            btns[3] = noads;
            noads.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PhUtils.showPremiumOffering(BlockOutHD.this, "remove_ads");
                    dialog.cancel();
                }
            });
        }

        String ver = "v4.1.0";
        int btnIndex = PhUtils.hasActivePurchase() ? 3 : 4;

        Button buttonLeaders = (Button) dialog.findViewById(R.id.menu_record);
        buttonLeaders.setTypeface(manager.getHost().getDialogFont());
        buttonLeaders.setGravity(Gravity.CENTER);
        btns[btnIndex] = buttonLeaders;
        btnIndex++;

        // This entry restarts the game through resetClick.
        buttonLeaders.setOnClickListener(v -> {
            dialog.cancel();
            resetClick();
        });
        if (PhUtils.hasActivePurchase()) {
            buttonLeaders.setText(R.string.menu_highscores_vip);
        }

        Button buttonGlobal = (Button) dialog.findViewById(R.id.menu_global);
        buttonGlobal.setTypeface(manager.getHost().getDialogFont());
        buttonGlobal.setGravity(Gravity.CENTER);
        btns[btnIndex] = buttonGlobal;
        btnIndex++;

        buttonGlobal.setText(getResources().getString(R.string.menu_global_scores).toUpperCase());
        buttonGlobal.setSingleLine(true);
        buttonGlobal.setLines(1);
        buttonGlobal.setOnClickListener(v -> {
            dialog.cancel();
            handleHighScoreClick();
        });

        TextView buttonPrivacy = (TextView) dialog.findViewById(R.id.menu_privacy);

        buttonPrivacy.setTypeface(manager.getHost().getDialogFont());
        buttonPrivacy.setGravity(Gravity.CENTER);
        buttonPrivacy.setPaintFlags(buttonPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        buttonPrivacy.setOnClickListener(v -> {
            PhUtils.showPrivacyPolicy(this);
            dialog.cancel();
        });

        TextView buttonTOS = (TextView) dialog.findViewById(R.id.menu_tos);
        buttonTOS.setTypeface(manager.getHost().getDialogFont());
        buttonTOS.setGravity(Gravity.CENTER);
        buttonTOS.setPaintFlags(buttonPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        buttonTOS.setOnClickListener(v -> {
            PhUtils.showTermsAndConditions(this);
            dialog.cancel();
        });

        Button buttonTech = (Button) dialog.findViewById(R.id.contact_support);
        buttonTech.setTypeface(manager.getHost().getDialogFont());
        buttonTech.setGravity(Gravity.CENTER);
        btns[btnIndex] = buttonTech;
        btnIndex++;
        buttonTech.setOnClickListener(v -> PhUtils.sendEmail(this));
        if (PhUtils.hasActivePurchase()) {
            buttonTech.setText(R.string.contact_vip_support_title);
        }

        Button buttonShare = (Button) dialog.findViewById(R.id.menu_share);
        buttonShare.setContentDescription(getString(R.string.dialog_share_title));
        buttonShare.setTypeface(manager.getHost().getDialogFont());
        buttonShare.setGravity(Gravity.CENTER);
        buttonShare.setOnClickListener(v -> {
            PhUtils.shareMyApp(this);
            dialog.cancel();
        });

        Button buttonRate = (Button) dialog.findViewById(R.id.menu_rate);
        buttonRate.setContentDescription(getString(R.string.dialog_rate_title));
        buttonRate.setTypeface(manager.getHost().getDialogFont());
        buttonRate.setGravity(Gravity.CENTER);
        buttonRate.setOnClickListener(v -> {
            PhUtils.showRateDialog(getSupportFragmentManager());
            dialog.cancel();
        });

        LinearLayout.LayoutParams layoutParamsBigHigh = ButtonLayouts.bigHighParams(displayMetrics);
        LinearLayout.LayoutParams layoutParamsBigLow = ButtonLayouts.bigLowParams(displayMetrics);
        mainButton.setLayoutParams(ButtonLayouts.mainButtonParams(displayMetrics));
        settings.setLayoutParams(layoutParamsBigLow);
        help.setLayoutParams(layoutParamsBigHigh);
        noads.setLayoutParams(layoutParamsBigLow);
        buttonLeaders.setLayoutParams(layoutParamsBigHigh);
        buttonGlobal.setLayoutParams(layoutParamsBigLow);
        buttonPrivacy.setLayoutParams(layoutParamsBigHigh);
        buttonTOS.setLayoutParams(layoutParamsBigLow);
        buttonTech.setLayoutParams(layoutParamsBigHigh);
        buttonShare.setLayoutParams(ButtonLayouts.shareParams(displayMetrics));
        buttonRate.setLayoutParams(ButtonLayouts.rateParams(displayMetrics));

        final SignInButton signInButton = (SignInButton) dialog.findViewById(R.id.sign_in_button);
        signInButton.setStyle(SignInButton.SIZE_STANDARD, SignInButton.COLOR_DARK);

        GoogleSignInButton signOutButton = (GoogleSignInButton) dialog.findViewById(R.id.sign_out_button);
        // Progress is written before sign-out because storeDataFirestore needs the account and id
        // that are cleared below; SignInWasCancelled stops automatic prompts afterwards.
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storeDataFirestore();

                GoogleSignIn.getClient(getContext(), signInOptions).signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        System.err.println("TestGame: sign out: success= " + task.isSuccessful());
                        signedInAccount = null;
                        signOutButton.setVisibility(View.GONE);
                        signInButton.setVisibility(View.VISIBLE);
                        sign_in_required_num = 0;
                    }
                });
                if (mAuth != null)
                    mAuth.signOut();
                uID = null;
                saves.setBooleanParam("SignInWasCancelled", true);
            }

        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                signInSilently();
            }
        });

        TextView deleteAccountButton = (TextView) dialog.findViewById(R.id.delete_account);
        // Account deletion opens a web page and is offered only while signed in.
        deleteAccountButton.setVisibility(signedInAccount != null ? View.VISIBLE : View.GONE);

        deleteAccountButton.setOnClickListener(v -> {
            LinkOpener.openUrl(this, BLOCKOUT_DELETE_URL);
        });

        // Sign-in and sign-out buttons show opposite states.
        if (signedInAccount != null) {
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
        } else {
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
        }
        AutoResizeTextViewNew version = (AutoResizeTextViewNew) dialog.findViewById(R.id.version_code);
        version.setTextSize(200);
        version.setText(ver);
        version.setShadowLayer(0, 0, 0, 0);
        version.setTypeface(manager.getHost().getDialogFont());
        LinearLayout.LayoutParams ver_params = new LinearLayout.LayoutParams((int) (11 * localDisplay / 14 * propotion), (int) (displayMetrics.widthPixels / 30 * 1.15f));
        version.setLayoutParams(ver_params);
        version.setPadding(0, 0, displayMetrics.widthPixels / 25, 0);
        version.setGravity(Gravity.END);
        animateButton(mainButton);
        animateButton(settings);
        animateButton(noads);
        animateButton(buttonLeaders);
        animateButton(buttonTech);
        animateButton(buttonShare);
        animateButton(buttonRate);
        animateButton(buttonGlobal);
        animateButton(help);

        // the longest label decides the common text size
        int index = 0;
        int width = 0;
        // btnIndex ends at 6 for premium users and 7 otherwise, so the loop reads only filled
        // slots; the button with the longest label decides the size applied to all.
        for (int i = 0; i < btnIndex; i++) {
            if (btns[i].getText().length() > width) {
                width = btns[i].getText().length();
                index = i;
            }
        }
        float textSize = getButtonTextSize(btns[index]);
        mainButton.setTextSize(textSize);
        settings.setTextSize(textSize);
        noads.setTextSize(textSize);
        help.setTextSize(textSize);
        buttonLeaders.setTextSize(textSize);
        buttonTOS.setTextSize(textSize);
        buttonGlobal.setTextSize(textSize);
        buttonTech.setTextSize(textSize);
        buttonPrivacy.setTextSize(textSize);
        // Cancel and dismiss both make the header menu button clickable again, after its click
        // handler disabled it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (menu != null)
                    menu.setClickable(true);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (menu != null)
                    menu.setClickable(true);
            }
        });
        DialogUtils.show(dialog);
    }

    /**
     * The back key closes the activity only when PhUtils lets it.
     */
    @Override
    public void onBackPressed() {
        if (PhUtils.onMainActivityBackPressed(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Finishing is delayed 100 ms.
     */
    @Override
    public void finish() {
        new Handler().postDelayed(() -> super.finish(), 100);
    }

    /**
     * Shown only while the game view has window focus. Confirming cancels the dialog and adds
     * extra flash charges; cancelling restarts the inactivity timer.
     */
    public void showRewardedDialog(int extra, int frequency, boolean daily) {
        if (!mainGameView.hasWindowFocus()) return;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.reward_dlg);

        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(R.id.reward_title);
        title.setText(getString(daily ? R.string.daily_reward_title : R.string.reward_title));

        LinearLayout confirmBtn = (LinearLayout) dialog.findViewById(R.id.reward_dlg_get);
        LinearLayout watchBtn = (LinearLayout) dialog.findViewById(R.id.reward_dlg_watch);
        watchBtn.setVisibility(View.GONE);
        setMargins(confirmBtn, 0, 0, 0, 0);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                ((SavesHandler) saves).addFlashBoosterCount(extra);
                flash.update(false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                checkIfUserInactive();
            }
        });
        animateButton(confirmBtn);
        animateButton(watchBtn);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.show(dialog);
    }

    /**
     * Shows a centred full-width banner a third of the width high, removed after time
     * milliseconds; on a 1080 x 1920 screen it is 360 px high with a 780 px top margin.
     */
    public void showScreenText(String txt, int time, int color) {
        final RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
        final AutoResizeTextViewNew screenText = new AutoResizeTextViewNew(this, false);
        screenText.setGravity(Gravity.CENTER);
        screenText.setTextSize(200);
        screenText.setText(txt);
        screenText.setTextColor(Color.WHITE);
        screenText.setTypeface(Typeface.DEFAULT_BOLD);
        screenText.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans_back_dark));
        final RelativeLayout.LayoutParams trParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        trParams.width = displayMetrics.widthPixels;
        trParams.height = displayMetrics.widthPixels / 3;
        trParams.topMargin = displayMetrics.heightPixels / 2 - displayMetrics.widthPixels / 6;
        main.addView(screenText, trParams);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (screenText != null) main.removeView(screenText);
            }
        }, time);
    }

    @Override
    public boolean isRecordPushSupported() {
        return true;
    }

    /**
     * Promo notice; confirming opens the tutorial hand once, only when the bonus flag is not set
     * and no update dialog has been shown.
     */
    private void showInfoDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.free_title);
        builder.setMessage(R.string.free_notice).setCancelable(
                false).setIcon(getResource(ElementType.BONUS_4)).setPositiveButton(R.string.dialog_ok, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!saves.isBonusOpen3() && !ObbevelActivity.UPDATE_SHOWN) {
                            saves.setBonusOpen3(true);
                            showInfoDialog();
                        }

                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Shows the tutorial hand if a tutorial applies.
     */
    private void showInfoDialog() {
        animateTutorialHand();
    }

    /**
     * Java serialisation round trip for progress snapshots.
     */
    private Object convertFromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
             ObjectInputStream in = new ObjectInputStream(bis)) {
            return in.readObject();
        }
    }

    private byte[] convertToBytes(Object object) throws IOException {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(object);
            return bos.toByteArray();
        }
    }

    private void prepareRewardedAd(final Callable videoRewarded, final Callable videoClosed) {
        new Object() {
            public void videoClosed() {
                setAdOpened(false);
                if (videoClosed != null) {
                    try {
                        videoClosed.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void videoRewarded() {
                if (videoRewarded != null) {
                    try {
                        videoRewarded.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void updateButton() {
            }

            public void videoFailed() {
                setAdOpened(false);
            }

            public void videoLoaded() {
            }

            public void videoOpened() {
                setAdOpened(true);
            }
        };
    }

    /**
     * Runs after the privacy dialog: sets up ads, starts the game, then fades the splash over 2000
     * ms, after which the promo or tutorial hand and the daily reward check follow.
     */
    private void startGame() {
        showPrivacyPolicyDialog(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                initAdHandler();
                start(false);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                animation.setDuration(2000);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        splashLayout.removeAllViews();
                        if (promoDialog) showInfoDialog2();
                        else {
                            saves.setBonusOpen3(true);
                            showInfoDialog();
                        }
                        checkDailyReward();
                    }
                });
                // Set before the fade ends so later progress loads and onStop already treat the
                // game as running.
                gameAlreadyStarted = true;
                splashLayout.startAnimation(animation);
                return null;
            }
        });
    }

    /**
     * Asks a time service for the current time and grants one flash charge on a new day when the
     * score is above 1, the displayed level is at least 10 and the flash tutorial is done.
     */
    public void checkDailyReward() {
        new TimeRequest("http://time.example/time/") {
            @Override
            public void onResponseReceived(final Long result) {
                if (isNewDay(result) && game.getScore() > 1 && (game.getLevel() + 1) >= 10 && saves.getBooleanParam(FLASH_TUTORIAL, false)) {
                    showRewardedDialog(1, 2, true);
                }
            }
        }.doSomeTaskAsync();
    }

    @Override
    public Level getCurrentLevel() {
        return null;
    }

    /**
     * adapter exists only after initGameField, so this must not be called before the first start.
     */
    @Override
    public void notifyBoardAdater() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void userInactiveAction() {
    }

    @Override
    public void beforeQuit() {
        super.beforeQuit();
    }
}
