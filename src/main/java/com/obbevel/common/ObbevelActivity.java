package com.obbevel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.RecordHandler;

import com.obbevel.blockouthd.R;
import com.obbevel.blockouthd.util.PhUtils;
import com.obbevel.common.saves.SaveData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import premium.PremiumHelperApi;

import t8.GameManager;

/**
 * Base of the game's main activity: window and layout helpers, the inactivity timer, the privacy
 * dialog of the first start, the daily check and the menu button's join to the game's menu dialog.
 */
public abstract class ObbevelActivity extends AppCompatActivity implements ActivityHost {
    /**
     * Static, so the flag is shared by every instance and lasts as long as the process.
     */
    public static boolean UPDATE_SHOWN = false;

    /**
     * 15 000 ms, the delay checkIfUserInactive waits before userInactiveAction.
     */
    private static final long INACTIVE_DELAY = 15000;
    private static final String PRIVACY_ACCEPTED = "privacy_accepted";
    private static final String LAST_REWARD_DAY = "last_reward_day";

    protected SaveData saves;
    protected DisplayMetrics displayMetrics;
    protected View mainGameView;
    protected int paddingX;
    protected int paddingY;
    protected RecordHandler recordHandler;
    protected boolean inMenu;
    protected PopupWindow obbevelOfferAdsPopup;
    protected Typeface GAME_FONT;
    protected Handler hintHandler;
    protected Runnable hintThread;
    private boolean adOpened;

    /**
     * Answer of isOnline.
     */
    public interface OnlineCallback {
        void onResult(boolean online);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAME_FONT = Typeface.DEFAULT_BOLD;
        // Bound to the main looper, so userInactiveAction always runs on the UI thread.
        hintHandler = new Handler(Looper.getMainLooper());
        // One Runnable kept for the activity's life, so removeCallbacks can find a pending run and
        // drop it.
        hintThread = new Runnable() {
            @Override
            public void run() {
                userInactiveAction();
            }
        };
    }

    @Override
    public Typeface getDialogFont() {
        return GAME_FONT;
    }

    /**
     * Full screen, and the screen stays on while the game is shown.
     */
    public void setWindowFlags() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Decodes a drawable resource, sampled down by powers of two as long as it stays at least
     * width x height, so no more memory is taken than the screen needs.
     */
    public Bitmap getSafeBitmap(int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        int sampleSize = 1;
        // E.g. a 2000x1200 image for 480x300: halving gives 1000x600, then 500x300, and both fit,
        // but 250x150 would not, so sampleSize is 4 and the bitmap 500x300.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The decoder rounds inSampleSize down to a power of two; this value is one already.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    /**
     * The image fills its view, cropped at the edges rather than distorted.
     */
    public void transfromImageToFullScreen(ImageView image) {
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Nothing to set up: there is no ad network here, so no banner. The game sets up its own
     * record handler before calling this.
     */
    public void initAdHandler() {
    }

    /**
     * The height of the ad banner: 0, as there is no banner (no ad network here).
     */
    public int getAdHeight() {
        return 0;
    }

    /**
     * The largest text size in px at which the view's text, in its typeface, fits the width and
     * height of its layout params.
     */
    public float getFitTextSize(TextView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Exact pixel sizes are needed in the params: MATCH_PARENT and WRAP_CONTENT are negative,
        // and with them fitTextSize returns its floor of 1.
        int width = params.width - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        int height = params.height - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        // Starts at the available height in px, the largest size whose line could fit it.
        return fitTextSize(view, width, height, height);
    }

    /**
     * A text size in sp at which the button's label fits the width of its layout params: its own
     * size, made smaller as long as the label is too wide.
     */
    public float getButtonTextSize(TextView button) {
        ViewGroup.LayoutParams params = button.getLayoutParams();
        int width = params.width - button.getCompoundPaddingLeft() - button.getCompoundPaddingRight();
        // Integer.MAX_VALUE leaves the height out, and starting from the button's own size means
        // the size can only shrink.
        float size = fitTextSize(button, width, Integer.MAX_VALUE, button.getTextSize());
        // getTextSize is in px; dividing by scaledDensity turns it into sp, e.g. 42 px at a scaled
        // density of 3 is 14 sp.
        return size / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Steps the size down from start by one px until the shown text fits width and height.
     */
    private static float fitTextSize(TextView view, int width, int height, float start) {
        CharSequence text = view.getText();
        // The transformation, such as all caps, is applied first so that the measured text is the
        // text shown.
        TransformationMethod method = view.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, view);
        }
        Paint paint = new Paint();
        paint.setTypeface(view.getTypeface());
        float size = start;
        paint.setTextSize(size);
        // The text is measured as a single line, and 1 px is the floor, returned even if the text
        // still does not fit.
        while (size > 1 && (paint.measureText(text, 0, text.length()) > width || lineHeight(paint) > height)) {
            size--;
            paint.setTextSize(size);
        }
        return size;
    }

    private static float lineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Bottom minus top spans the font's whole extent, more than ascent to descent.
        return metrics.bottom - metrics.top;
    }

    public void setMargins(View view, int left, int top, int right, int bottom) {
        // A view without margin params keeps its layout unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public boolean isAdOpened() {
        return adOpened;
    }

    public void setAdOpened(boolean adOpened) {
        this.adOpened = adOpened;
    }

    /**
     * On the first start a dialog with the privacy policy's link must be accepted before start
     * runs; the acceptance is kept, so later starts run start at once.
     */
    public void showPrivacyPolicyDialog(final Callable<Void> start) {
        if (saves.getBooleanParam(PRIVACY_ACCEPTED, false)) {
            callStart(start);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.privacy_title);
        // privacy_text must hold one %s, which takes the policy link.
        builder.setMessage(String.format(getString(R.string.privacy_text), getString(R.string.ph_privacy_policy_link)));
        // With no cancel and a single button, start runs only after the player accepts.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.privacy_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before start runs, so the acceptance is kept even if start throws.
                saves.setBooleanParam(PRIVACY_ACCEPTED, true);
                callStart(start);
            }
        });
        builder.show();
    }

    /**
     * start's return value is ignored; runtime exceptions pass through as they are, and checked
     * ones from Callable.call are wrapped in IllegalStateException.
     */
    private static void callStart(Callable<Void> start) {
        try {
            start.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * userInactiveAction runs after 15 s without a new call; a pending run is dropped first.
     */
    public void checkIfUserInactive() {
        // Each call pushes the deadline back by a full 15 s.
        hintHandler.removeCallbacks(hintThread);
        hintHandler.postDelayed(hintThread, INACTIVE_DELAY);
    }

    public void resetInactiveEvents() {
        hintHandler.removeCallbacks(hintThread);
    }

    /**
     * Whether the device has a connected network, answered on the caller's thread.
     */
    public static void isOnline(OnlineCallback callback) {
        // Uses the current host's context rather than an activity, which is why this method can be
        // static.
        Context context = GameManager.getInstance().getHost().getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as offline.
        callback.onResult(info != null && info.isConnected());
    }

    /**
     * True once per calendar day (default time zone) of the given time: the day is remembered, so
     * a second time on the same day is false. A missing time is false.
     */
    public boolean isNewDay(Long time) {
        if (time == null) {
            return false;
        }
        // Locale.US keeps the digits ASCII whatever the device locale, so stored days compare
        // equal.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
        // Any other day, earlier or later, counts as new and replaces the stored one, so moving
        // the clock back also gives true.
        if (day.equals(saves.getStringParam(LAST_REWARD_DAY, null))) {
            return false;
        }
        saves.setStringParam(LAST_REWARD_DAY, day);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu button opens the game's menu dialog instead of a framework menu, when
     * onCreateOptionsMenu allows it (the game refuses while a move runs).
     */
    @Override
    public void openOptionsMenu() {
        // Called with a null menu, so an override must only decide and must not add items to the
        // menu.
        if (onCreateOptionsMenu(null)) {
            showMenuDialogNew();
        }
    }

    /**
     * Before the game quits, a pending inactivity run is dropped.
     */
    public void beforeQuit() {
        resetInactiveEvents();
    }

    /**
     * Nothing to show: no offer of other games is served here, so obbevelOfferAdsPopup stays
     * null.
     */
    public void showObbevelOfferAds() {
    }

    /**
     * Whether an interstitial may be shown now: never with a purchase, else when the premium
     * helper's ads have one ready.
     */
    public boolean isAdMobInterReady() {
        // With a purchase, isInterstitialReady is not asked at all.
        return !PhUtils.hasActivePurchase() && PremiumHelperApi.Ads.isInterstitialReady();
    }

    protected abstract int getDescMain();

    protected abstract int getMusicMainResource();
}
