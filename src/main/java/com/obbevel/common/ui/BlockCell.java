package com.obbevel.common.ui;

import com.obbevel.common.ActivityHost;
import com.obbevel.common.GameState;

/**
 * A brick: an element that fills its place, so a push stops in front of it.
 */
public class BlockCell extends GameCell {
    public BlockCell(ActivityHost host, GameState game, int row, int col, ElementType type) {
        super(host, game, row, col, type);
    }

    /**
     * Answers true for bricks and for balls, which inherit it. Cell answers false.
     */
    @Override
    public boolean isElement() {
        return true;
    }
}
