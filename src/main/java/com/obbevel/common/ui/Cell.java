package com.obbevel.common.ui;

import android.widget.ImageView;

import com.obbevel.common.ActivityHost;
import com.obbevel.common.GameState;

/**
 * One place of the board: a view that knows its row, column and element type and shows the host's
 * drawable for that type (none for a type without one).
 */
public class Cell extends ImageView {
    private final int row;
    private final int col;
    private final ElementType type;

    /**
     * The game state is passed on but not kept.
     */
    public Cell(ActivityHost host, GameState game, int row, int col, ElementType type) {
        super(host.getContext());
        this.row = row;
        this.col = col;
        this.type = type;
        // A null drawable, as for a type with none, leaves the view blank.
        setImageDrawable(host.getResource(type));
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public ElementType getElementType() {
        return type;
    }

    /**
     * Whether the cell holds a piece that fills its place; only bricks and balls do.
     */
    public boolean isElement() {
        return false;
    }

    /**
     * Readies the view for a move animation: a running animation is dropped and the view is drawn
     * above its siblings.
     */
    public void prepareMove() {
        // Drop a half-run animation so the new move starts from the view's real place.
        clearAnimation();
        // Drawn over its siblings, so a moving piece passes above the others.
        bringToFront();
    }

    /**
     * The same padding on all four sides.
     */
    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }
}
