package com.obbevel.common.ui;

/**
 * Kinds of pieces a cell can hold. The ten ball colours come first, so BALL_n has ordinal n.
 */
public enum ElementType {
    /**
     * The ten balls must stay first and in order so that BALL_n keeps ordinal n. New kinds go
     * after BALL_9.
     */
    BALL_0,
    BALL_1,
    BALL_2,
    BALL_3,
    BALL_4,
    BALL_5,
    BALL_6,
    BALL_7,
    BALL_8,
    BALL_9,
    /** Multi bonus: joins a group of any colour. */
    BONUS_0,
    /** Bomb bonus: takes the bricks next to it. */
    BONUS_1,
    /** Free bonus, shown as the multi bonus. */
    BONUS_4,
    /** Bomb; never part of a colour group. */
    BOMB,
    /** Nothing: an empty place. */
    EMPTY,
    /** Wall: a frame corner or a place laid over a crowded row. */
    WALL
}
