// Stand-in for the premium helper's RateConfig (Zipoapps premium helper, short package "rating"), not served here.
package rating;

import constants.PhConstants;

/**
 * How the rating dialog looks and acts (set by the {@link Builder}): style, mode, colour, star threshold and
 * support addresses.
 */
public final class RateConfig {
    public PhConstants.RateStyle rateStyle;
    public RateFlow.Mode rateMode;
    public Theme theme;
    public int threshold;
    public String supportEmail;
    public String supportVipEmail;

    private RateConfig() {
    }

    /** Builds the config. */
    public static final class Builder {
        private final RateConfig c = new RateConfig();

        public Builder rateStyle(PhConstants.RateStyle style) {
            c.rateStyle = style;
            return this;
        }

        public Builder rateMode(RateFlow.Mode mode) {
            c.rateMode = mode;
            return this;
        }

        public Builder theme(Theme theme) {
            c.theme = theme;
            return this;
        }

        public Builder threshold(int stars) {
            c.threshold = stars;
            return this;
        }

        public Builder supportEmail(String email) {
            c.supportEmail = email;
            return this;
        }

        public Builder supportVipEmail(String email) {
            c.supportVipEmail = email;
            return this;
        }

        public RateConfig build() {
            return c;
        }
    }

    /** The dialog's colours: the main colour is a colour resource id. */
    public static final class Theme {
        public int mainColor;

        private Theme() {
        }

        /** Builds the theme. */
        public static final class Builder {
            private final Theme theme = new Theme();

            public Builder mainColor(int colorRes) {
                theme.mainColor = colorRes;
                return this;
            }

            public Theme build() {
                return theme;
            }
        }
    }
}
