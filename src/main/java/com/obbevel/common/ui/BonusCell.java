package com.obbevel.common.ui;

import com.obbevel.common.ActivityHost;
import com.obbevel.common.GameState;

/**
 * A bonus lying on the board; it is no element, and the board counts its place as taken.
 */
public class BonusCell extends GameCell {
    /**
     * isElement stays false, as inherited from Cell.
     */
    public BonusCell(ActivityHost host, GameState game, int row, int col, ElementType type) {
        super(host, game, row, col, type);
    }
}
