// Stand-in for the premium helper's constants (Zipoapps premium helper, short package "constants"), not served here.
package constants;

import java.util.Locale;

/**
 * Settings keys of the premium helper (each key is the constant's name in lower case), and the rating styles.
 */
public enum PhConstants {
    FIRST_ZEROED_PARAM, SECOND_ZEROED_PARAM;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** How the rating dialog asks. */
    public enum RateStyle {
        STARS
    }
}
