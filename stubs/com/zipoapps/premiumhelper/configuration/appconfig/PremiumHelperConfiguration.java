// Stand-in for the premium helper's PremiumHelperConfiguration (Zipoapps premium helper), which is not served here.
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Activity;

import com.zipoapps.ads.config.AdManagerConfiguration;

import rating.RateConfig;

/**
 * The app's premium helper settings, set by the builder {@link a_2}. Values whose meaning the code does not show
 * keep their builder letter.
 */
public final class PremiumHelperConfiguration {
    public boolean debug;
    public Class<? extends Activity> mainActivity;
    public String mainSku;
    public int startLikeProLayout;
    public int relaunchLayout;
    public int relaunchOneTimeLayout;
    public RateConfig rateConfig;
    public AdManagerConfiguration adConfig;
    public boolean t;
    public boolean h;
    public long q;
    public long n;
    public boolean w;
    public String termsLink;
    public String privacyLink;

    private PremiumHelperConfiguration() {
    }

    /** The builder. */
    public static final class a_2 {
        private final PremiumHelperConfiguration c = new PremiumHelperConfiguration();

        public a_2(boolean debug) {
            c.debug = debug;
        }

        /** Main activity class. */
        public a_2 g(Class<? extends Activity> mainActivity) {
            c.mainActivity = mainActivity;
            return this;
        }

        /** Main SKU. */
        public a_2 f(String sku) {
            c.mainSku = sku;
            return this;
        }

        /** Start-like-pro layout. */
        public a_2 u(int layout) {
            c.startLikeProLayout = layout;
            return this;
        }

        /** Relaunch layout. */
        public a_2 l(int layout) {
            c.relaunchLayout = layout;
            return this;
        }

        /** One-time relaunch layout. */
        public a_2 k(int layout) {
            c.relaunchOneTimeLayout = layout;
            return this;
        }

        /** Rate config. */
        public a_2 j(RateConfig config) {
            c.rateConfig = config;
            return this;
        }

        /** Ad config. */
        public a_2 a(AdManagerConfiguration config) {
            c.adConfig = config;
            return this;
        }

        public a_2 t(boolean value) {
            c.t = value;
            return this;
        }

        public a_2 h(boolean value) {
            c.h = value;
            return this;
        }

        public a_2 q(long value) {
            c.q = value;
            return this;
        }

        public a_2 n(long value) {
            c.n = value;
            return this;
        }

        public a_2 w(boolean value) {
            c.w = value;
            return this;
        }

        /** Terms link. */
        public a_2 v(String link) {
            c.termsLink = link;
            return this;
        }

        /** Privacy policy link. */
        public a_2 i(String link) {
            c.privacyLink = link;
            return this;
        }

        /** Builds. */
        public PremiumHelperConfiguration e() {
            return c;
        }
    }
}
