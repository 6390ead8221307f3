package com.obbevel.common.ui;

import com.obbevel.common.ActivityHost;
import com.obbevel.common.GameState;

/**
 * A cell of the game board; the board and its holders work with this type.
 */
public class GameCell extends Cell {
    /**
     * Adds nothing to Cell. The subclasses fix the type and isElement.
     */
    public GameCell(ActivityHost host, GameState game, int row, int col, ElementType type) {
        super(host, game, row, col, type);
    }
}
