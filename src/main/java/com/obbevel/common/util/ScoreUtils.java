package com.obbevel.common.util;

/**
 * Score conversions for values that older versions stored as an int.
 */
public final class ScoreUtils {
    private ScoreUtils() {
    }

    /**
     * An int score that overflowed past Integer.MAX_VALUE reads as unsigned: -1 gives 4294967295.
     */
    public static long toLongScore(int score) {
        // The mask keeps the low 32 bits. Integer.MIN_VALUE gives 2147483648, and a non-negative
        // score stays as it is.
        return score & 0xFFFFFFFFL;
    }
}
