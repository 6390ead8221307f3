/*
 * Static helpers around the premium and ads helper library. initialize builds the library's
 * configuration once from the Application: ad unit ids, a star rating setup, layouts and flags,
 * all from resources. It then zeroes two settings. The three ad display methods skip their call
 * while hasActivePurchase reports an active purchase. The other methods pass their arguments
 * straight to the library API, covering the rate dialog, happy moments, night mode, email,
 * sharing, offers, policy pages and back handling.
 */
package com.obbevel.blockouthd.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import callbacks.InterstitialCallback;
import callbacks.RewardedCallback;

import com.obbevel.blockouthd.BlockOutHD;
import com.obbevel.blockouthd.R;
import com.zipoapps.ads.config.AdManagerConfiguration;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import premium.PremiumHelperApi;

import constants.PhConstants;

import logging.PhLog;

import rating.RateConfig;
import rating.RateFlow;

public class PhUtils {
    @NonNull
    private static AdManagerConfiguration getAdMobConfig(@NonNull Context context) {
        // Every ad unit id comes from a string resource, so changing ad units needs only resource
        // edits.
        return new AdManagerConfiguration.Builder()
                .bannerAd(context.getString(R.string.ph_banner_ad_id))
                .interstitialAd(context.getString(R.string.ph_interstitial_ad_id))
                .rewardedAd(context.getString(R.string.ph_rewarded_ad_id))
                .nativeAd(context.getString(R.string.ph_native_ad_id))
                .exitBannerAd(context.getString(R.string.ph_exit_banner_ad_id))
                .exitNativeAd(context.getString(R.string.ph_exit_native_ad_id))
                .build();
    }

    @NonNull
    private static RateConfig getRateConfig(@NonNull Context context) {
        // Star-style rating with intent validation, threshold 3 and the main color resource. The
        // support and VIP email addresses are read from resources.
        return new RateConfig.Builder()
                .rateStyle(PhConstants.RateStyle.STARS)
                .rateMode(RateFlow.Mode.VALIDATE_INTENT)
                .theme(new RateConfig.Theme.Builder()
                        .mainColor(R.color.ph_main_color)
                        .build())
                .threshold(3)
                .supportEmail(context.getString(R.string.ph_support_email))
                .supportVipEmail(context.getString(R.string.ph_support_email_vip))
                .build();
    }

    public static void initialize(@NonNull Application application) {
        // The builder's one-letter setters receive, in order: the main activity class, the main
        // SKU, three layouts, the rate and ad configs, boolean flags, the values 20 and 120, and
        // the terms and privacy strings.
        PremiumHelper.a0(application, new PremiumHelperConfiguration.a_2(false)
                .g(BlockOutHD.class)
                .f(application.getString(R.string.ph_main_sku))
                .u(R.layout.activity_start_like_pro_x)
                .l(R.layout.activity_relaunch_premium)
                .k(R.layout.activity_relaunch_premium_one_time)
                .j(getRateConfig(application))
                .a(getAdMobConfig(application))
                .t(false)
                .h(true)
                .q(20L)
                .n(120L)
                .w(false)
                .v(application.getString(R.string.ph_terms_link))
                .i(application.getString(R.string.ph_privacy_policy_link))
                .e());

        PremiumHelperApi.Tests.configure("", "");

        // Both settings start at zero
        PremiumHelperApi.getSettings().put(PhConstants.FIRST_ZEROED_PARAM.getKey(), 0);
        PremiumHelperApi.getSettings().put(PhConstants.SECOND_ZEROED_PARAM.getKey(), 0);
    }

    public static void onHappyMoment(@NonNull AppCompatActivity activity) {
        // Logs the calling activity's simple class name before each library call.
        PhLog.log("onHappyMoment: Activity=%s", activity.getClass().getSimpleName());
        PremiumHelperApi.showHappyMoment(activity, -1, 500);
    }

    public static void setNightMode(boolean isNightMode) {
        if (isNightMode)  PremiumHelperApi.Ui.enableNightMode();
        else  PremiumHelperApi.Ui.disableNightMode();
    }

    public static void showInterstitialAd(@NonNull Activity activity, @Nullable InterstitialCallback onAdClosed) {
        PhLog.log("InterstitialAd: showInterstitialAd(): Activity=%s", activity.getClass().getSimpleName());
        // With an active purchase the ad call is skipped, so onAdClosed is not invoked by this
        // method; callers waiting on it must handle that case.
        if (!hasActivePurchase()) { PremiumHelperApi.Ads.showInterstitialAd(activity, onAdClosed); }
    }

    public static void showInterstitialAdOnNextActivity(@NonNull Activity activity) {
        PhLog.log("InterstitialAd: showInterstitialAdOnNextActivity(): Activity=%s", activity.getClass().getSimpleName());
        // Skipped entirely while a purchase is active.
        if (!hasActivePurchase()) { PremiumHelperApi.Ads.showInterstitialAdOnNextActivity(activity); }
    }

    public static void showRewardedAd(@NonNull Activity activity, @NonNull RewardedCallback onUserRewarded, @Nullable InterstitialCallback onAdClosed) {
        PhLog.log("InterstitialAd: showRewardedAd(): Activity=%s", activity.getClass().getSimpleName());
        // With an active purchase neither onUserRewarded nor onAdClosed is invoked here, so no
        // reward flow runs.
        if (!hasActivePurchase()) { PremiumHelperApi.Ads.showRewardedAd(activity, onUserRewarded, onAdClosed); }
    }

    /**
     * Queries the library on each call rather than caching the result.
     */
    public static boolean hasActivePurchase() { return PremiumHelperApi.hasActivePurchase(); }

    public static void ignoreNextAppStart() {
        PremiumHelperApi.ignoreNextAppStart();
    }

    public static boolean onMainActivityBackPressed(@NonNull Activity activity) {
        return PremiumHelperApi.onMainActivityBackPressed(activity);
    }

    public static void sendEmail(@NonNull Activity activity) {
        // Passes both the regular and the VIP support addresses from resources.
        PremiumHelperApi.Ui.sendEmail(activity, activity.getString(R.string.ph_support_email), activity.getString(R.string.ph_support_email_vip));
    }

    public static void setIntroComplete() { PremiumHelperApi.setIntroComplete(); }

    public static void shareMyApp(@NonNull Activity activity) { PremiumHelperApi.Ui.shareMyApp(activity); }

    /**
     * happyMomentRation is passed through unchanged.
     */
    public static void showHappyMomentOnNextActivity(@NonNull AppCompatActivity activity, int happyMomentRation) { PremiumHelperApi.showHappyMomentOnNextActivity(activity, happyMomentRation); }

    /**
     * offerName may be null.
     */
    public static void showPremiumOffering(@NonNull Activity activity, @Nullable String offerName) { PremiumHelperApi.showPremiumOffering(activity, offerName); }

    public static void showPrivacyPolicy(Activity context) { PremiumHelperApi.showPrivacyPolicy(context); }

    public static void showRateDialog(@NonNull FragmentManager fragmentManager) { PremiumHelperApi.showRateDialog(fragmentManager); }

    /**
     * Needs an AppCompatActivity, unlike the privacy policy call, which takes any Activity.
     */
    public static void showTermsAndConditions(@NonNull AppCompatActivity activity) { PremiumHelperApi.showTermsAndConditions(activity);
    }
}
