// Stand-in for com.zipoapps.premiumhelper.PremiumHelper (the Zipoapps premium helper library), which is not served here.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import wc.RelaunchListener;
import wc.RelaunchResult;

/**
 * Keeps the app's configuration and ends the (empty) relaunch flow: each time the configured main activity is
 * created, its onRelaunchComplete is called from the main looper.
 */
public final class PremiumHelper {
    private static PremiumHelperConfiguration configuration;

    private PremiumHelper() {
    }

    public static void a0(Application application, PremiumHelperConfiguration config) {
        configuration = config;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity.getClass() == config.mainActivity && activity instanceof RelaunchListener) {
                    new Handler(Looper.getMainLooper()).post(
                            () -> ((RelaunchListener) activity).onRelaunchComplete(new RelaunchResult()));
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The configuration given to a0. */
    public static PremiumHelperConfiguration getConfiguration() {
        return configuration;
    }
}
