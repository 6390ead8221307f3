// Stand-in for the premium helper's public API (Zipoapps premium helper, short package "premium"), not served here.
package premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import callbacks.InterstitialCallback;
import callbacks.RewardedCallback;

import cc.AdError;

import com.zipoapps.premiumhelper.PremiumHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rating.RateConfig;

/**
 * Billing, ads, rating and support screens. Billing answers unpaid unless a test sets a purchase; there is no ad
 * network, so no ad is ever shown; links and layouts come from the configuration given to PremiumHelper.a0.
 */
public final class PremiumHelperApi {
    private static final Map<String, Object> SETTINGS = new ConcurrentHashMap<>();
    private static volatile boolean purchase;

    private PremiumHelperApi() {
    }

    public static boolean hasActivePurchase() {
        return purchase;
    }

    /** For tests only: sets (or clears) an active purchase. */
    public static void setPurchaseForTests(boolean active) {
        purchase = active;
    }

    /** The helper's settings: keeps what is put. */
    public static Map<String, Object> getSettings() {
        return SETTINGS;
    }

    /** A happy moment would show an ad: none here. */
    public static void showHappyMoment(AppCompatActivity activity, int rateMode, int delayMillis) {
    }

    public static void showHappyMomentOnNextActivity(AppCompatActivity activity, int ratio) {
    }

    /** The next app start would skip its ad: there is none. */
    public static void ignoreNextAppStart() {
    }

    /** Ends the intro; the relaunch flow here has no intro to wait for. */
    public static void setIntroComplete() {
    }

    /** No exit ad to show, so the back press is let through. */
    public static boolean onMainActivityBackPressed(Activity activity) {
        return true;
    }

    /** The configured start-like-pro layout in a dialog; its "purchase" view answers that buying is not available. */
    public static void showPremiumOffering(Activity activity, String offer) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(PremiumHelper.getConfiguration().startLikeProLayout);
        dialog.getWindow().getDecorView().findViewWithTag("purchase").setOnClickListener(v -> {
            Toast.makeText(activity, "Purchases are not available", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        dialog.show();
    }

    public static void showPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PremiumHelper.getConfiguration().privacyLink)));
    }

    public static void showTermsAndConditions(AppCompatActivity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PremiumHelper.getConfiguration().termsLink)));
    }

    public static void showRateDialog(FragmentManager fragmentManager) {
        new RateDialog().show(fragmentManager, "rate");
    }

    /** Values the app passes for test setups, kept as given. */
    public static final class Tests {
        public static volatile String[] values = new String[0];

        private Tests() {
        }

        public static void configure(String first, String second) {
            values = new String[] {first, second};
        }
    }

    /** Ads: no ad network here, so nothing is ever ready and each full-screen ad fails to show. */
    public static final class Ads {
        private Ads() {
        }

        public static boolean isInterstitialReady() {
            return false;
        }

        public static void showInterstitialAd(Activity activity, InterstitialCallback callback) {
            failToShow(callback);
        }

        public static void showInterstitialAdOnNextActivity(Activity activity) {
        }

        /** Fails to show; no reward. */
        public static void showRewardedAd(Activity activity, RewardedCallback onUserRewarded, InterstitialCallback callback) {
            failToShow(callback);
        }

        private static void failToShow(InterstitialCallback callback) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "No ad to show: no ad network here"));
            }
        }
    }

    /** Night mode, support mail and sharing. */
    public static final class Ui {
        private Ui() {
        }

        public static void enableNightMode() {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        public static void disableNightMode() {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        /** Mails support: the VIP address with an active purchase, else the plain one. */
        public static void sendEmail(Activity activity, String email, String vipEmail) {
            String to = hasActivePurchase() ? vipEmail : email;
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to)));
        }

        /** Shares the app's store link as text. */
        public static void shareMyApp(Activity activity) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            activity.startActivity(Intent.createChooser(send, null));
        }
    }

    /**
     * The rating dialog (tag "rate"), built from the configured RateConfig: stars in the main colour; "Rate" at or
     * above the threshold opens the app's store page, below it mails support.
     */
    public static class RateDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            RateConfig rate = PremiumHelper.getConfiguration().rateConfig;
            Activity activity = requireActivity();
            RatingBar stars = new RatingBar(activity);
            stars.setNumStars(5);
            stars.setStepSize(1f);
            stars.setProgressTintList(ColorStateList.valueOf(activity.getColor(rate.theme.mainColor)));
            LinearLayout box = new LinearLayout(activity);
            box.setGravity(Gravity.CENTER);
            box.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return new AlertDialog.Builder(activity)
                    .setTitle("Rate")
                    .setView(box)
                    .setPositiveButton("Rate", (dialog, which) -> {
                        if (stars.getRating() >= rate.threshold) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } else {
                            Ui.sendEmail(activity, rate.supportEmail, rate.supportVipEmail);
                        }
                    })
                    .setNegativeButton("Later", null)
                    .create();
        }
    }
}
