package com.obbevel.common.ui;

import com.obbevel.common.ActivityHost;
import com.obbevel.common.GameState;

/**
 * A ball laid in the field. It is a brick too, so balls stop pushes; the level ends when none is
 * left.
 */
public class BallCell extends BlockCell {
    public BallCell(ActivityHost host, GameState game, int row, int col, ElementType type) {
        // isElement comes from BlockCell, so a ball fills its place.
        super(host, game, row, col, type);
    }
}
