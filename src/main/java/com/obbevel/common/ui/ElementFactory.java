package com.obbevel.common.ui;

/**
 * Maps a random selector to the ball type of that colour.
 */
public final class ElementFactory {
    /**
     * Kept in colour order, so index n gives BALL_n.
     */
    private static final ElementType[] BALLS = {
            ElementType.BALL_0, ElementType.BALL_1, ElementType.BALL_2, ElementType.BALL_3, ElementType.BALL_4,
            ElementType.BALL_5, ElementType.BALL_6, ElementType.BALL_7, ElementType.BALL_8, ElementType.BALL_9
    };

    private ElementFactory() {
    }

    /**
     * Index 0..9 gives BALL_0..BALL_9; any other index throws.
     */
    public static ElementType fromIndex(int index) {
        // An index below 0 or above 9 throws ArrayIndexOutOfBoundsException.
        return BALLS[index];
    }
}
