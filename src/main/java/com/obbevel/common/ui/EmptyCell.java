package com.obbevel.common.ui;

import com.obbevel.common.ActivityHost;
import com.obbevel.common.GameState;

/**
 * A free place: no element, nothing drawn.
 */
public class EmptyCell extends GameCell {
    /**
     * Always of type EMPTY. isElement stays false.
     */
    public EmptyCell(ActivityHost host, GameState game, int row, int col) {
        super(host, game, row, col, ElementType.EMPTY);
    }
}
