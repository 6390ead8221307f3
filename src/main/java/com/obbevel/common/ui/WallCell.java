package com.obbevel.common.ui;

import com.obbevel.common.ActivityHost;
import com.obbevel.common.GameState;

/**
 * A wall: a frame corner, or a place laid over a crowded row. It is no element, so it stops no
 * push and a pushed brick takes its place.
 */
public class WallCell extends GameCell {
    /**
     * Always of type WALL. isElement stays false, so a push passes into it.
     */
    public WallCell(ActivityHost host, GameState game, int row, int col) {
        super(host, game, row, col, ElementType.WALL);
    }
}
