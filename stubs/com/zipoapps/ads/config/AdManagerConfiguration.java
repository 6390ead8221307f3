// Stand-in for com.zipoapps.ads.config.AdManagerConfiguration (Zipoapps premium helper), which is not served here.
package com.zipoapps.ads.config;

/**
 * The ad unit ids per ad kind, set by the {@link Builder} (kept; there is no ad network here).
 */
public final class AdManagerConfiguration {
    public String bannerAd;
    public String interstitialAd;
    public String rewardedAd;
    public String nativeAd;
    public String exitBannerAd;
    public String exitNativeAd;

    private AdManagerConfiguration() {
    }

    /** Builds the configuration. */
    public static final class Builder {
        private final AdManagerConfiguration c = new AdManagerConfiguration();

        public Builder bannerAd(String id) {
            c.bannerAd = id;
            return this;
        }

        public Builder interstitialAd(String id) {
            c.interstitialAd = id;
            return this;
        }

        public Builder rewardedAd(String id) {
            c.rewardedAd = id;
            return this;
        }

        public Builder nativeAd(String id) {
            c.nativeAd = id;
            return this;
        }

        public Builder exitBannerAd(String id) {
            c.exitBannerAd = id;
            return this;
        }

        public Builder exitNativeAd(String id) {
            c.exitNativeAd = id;
            return this;
        }

        public AdManagerConfiguration build() {
            return c;
        }
    }
}
