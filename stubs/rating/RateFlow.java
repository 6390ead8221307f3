// Stand-in for the premium helper's rating flow (Zipoapps premium helper, short package "rating"), not served here.
package rating;

/**
 * The rating flow; only its modes are named by the code.
 */
public final class RateFlow {
    private RateFlow() {
    }

    /** How the store intent is handled. */
    public enum Mode {
        VALIDATE_INTENT
    }
}
