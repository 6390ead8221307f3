/*
 * Checks that a first start reaches the board and shows it. The board must be 8 rows by 7 columns.
 * Its corner cell must be a wall, and columns 1 to 5 of the top and bottom rows must be blocks.
 * The level view must read "1", and the grid must be visible with one adapter item per cell.
 */
package com.obbevel.blockouthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbevel.blockouthd.ui.Board;
import com.obbevel.common.ui.BlockCell;
import com.obbevel.common.ui.WallCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        AppDriver.freshDevice();
    }

    @Test
    public void firstStartReachesTheBoard() {
        AppDriver app = AppDriver.startToBoard();
        Board board = app.board();
        assertEquals(8, board.getRows());
        assertEquals(7, board.getCols());
        assertTrue(board.get(0, 0).getCell() instanceof WallCell);
        for (int col = 1; col < 6; col++) {
            assertTrue(board.get(0, col).getCell() instanceof BlockCell);
            assertTrue(board.get(7, col).getCell() instanceof BlockCell);
        }
        AppDriver.idleFor(100);
        TextView level = ReflectionHelpers.getField(app.activity, "levelView");
        assertEquals("1", level.getText().toString());
        assertEquals(View.VISIBLE, app.grid().getVisibility());
        // 56 = 8 rows × 7 columns, so the adapter holds exactly one item for every board cell.
        assertEquals(56, app.grid().getAdapter().getCount());
    }
}
