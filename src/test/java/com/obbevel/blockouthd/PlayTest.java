/*
 * Robolectric tests of the board's rules. Each test resumes a saved game at level index 8,
 * replaces the inner field (rows 1 to 6, columns 1 to 5) with hand-placed cells through
 * Board.insert, then taps a brick on the frame or calls checkSolutions and reads back cell types,
 * scores, preferences and text on screen. Bricks placed on the frame (rows 0 and 7, columns 0 and
 * 6) are marked off-board, and tapping them pushes them inward. Every put notifies the grid
 * adapter and idles the looper so the views match the model before the next tap. The tutorial test
 * starts fresh through AppDriver.startToBoard instead.
 */
package com.obbevel.blockouthd;

import static com.obbevel.common.ui.ElementType.BALL_0;
import static com.obbevel.common.ui.ElementType.BALL_1;
import static com.obbevel.common.ui.ElementType.BALL_2;
import static com.obbevel.common.ui.ElementType.BALL_3;
import static com.obbevel.common.ui.ElementType.BONUS_0;
import static com.obbevel.common.ui.ElementType.BONUS_1;
import static com.obbevel.common.ui.ElementType.EMPTY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.obbevel.blockouthd.ui.Board;
import com.obbevel.blockouthd.ui.BoardCell;
import com.obbevel.common.GameState;
import com.obbevel.common.ui.BallCell;
import com.obbevel.common.ui.BlockCell;
import com.obbevel.common.ui.ElementType;
import com.obbevel.common.ui.EmptyCell;
import com.obbevel.common.ui.GameCell;
import com.obbevel.common.ui.WallCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private AppDriver app;

    @Before
    public void setUp() {
        AppDriver.freshDevice();
    }

    @Test
    public void tapPushesBrickAndRefillsFromPreview() {
        startAt(0);
        clearField();
        ball(4, 2, BALL_0);
        brick(0, 2, BALL_1);
        // Captures the previewed type and image before the tap, to check the refill.
        ElementType next = app.activity.nextType;
        Drawable preview = app.activity.nextView.getDrawable();
        // BALL_1 slides down column 2 until the ball at (4, 2) stops it, landing at (3, 2). The
        // emptied frame slot (0, 2) is refilled with the previewed type, and the preview changes.
        assertTrue(app.tap(0, 2));
        AppDriver.idleFor(400);
        assertEquals(EMPTY, type(1, 2));
        assertEquals(EMPTY, type(2, 2));
        assertBrick(3, 2, BALL_1);
        assertBrick(0, 2, next);
        assertNotSame(preview, app.activity.nextView.getDrawable());
    }

    @Test
    public void clearingTheLastBallsEndsTheLevel() {
        startAt(1000);
        clearField();
        // Two BALL_0 plus the pushed BALL_0 make a group of three, the last balls on the field.
        ball(2, 2, BALL_0);
        ball(3, 2, BALL_0);
        brick(0, 2, BALL_0);
        app.tap(0, 2);
        AppDriver.idleFor(1000);
        assertEquals(EMPTY, type(3, 2));
        assertTrue(shown("Level 9 done!"));
        // 3 for the group, then the fast bonus 10 * 9 and the clear bonus 10 * 1
        assertEquals(1103, game().getScore());
        assertEquals("1103", text("pointsString"));
        AppDriver.idleFor(3000);
        // After the level end, the save holds the next index, 9, and levelView shows it as level
        // 10.
        assertEquals(9, prefs().getInt("savedlevel", -1));
        assertEquals(1103, prefs().getLong("savedscore", -1));
        assertEquals("10", text("levelView"));
        assertTrue(app.board().get(5, 4).getCell() instanceof BallCell);
        assertBrick(3, 6, BALL_2);
        app.controller.pause().stop().destroy();
        // A relaunch resumes the saved index 9 with score 1103.
        app = new AppDriver().launch().answerSignIn(null);
        AppDriver.idleFor(1000);
        assertEquals(9, game().getLevel());
        assertEquals(1103, game().getScore());
        assertEquals("10", text("levelView"));
    }

    @Test
    public void fullInnerRingIsGameOverAndRestartsTheLevel() {
        startAt(500);
        clearField();
        // Fills the inner ring, rows 1 and 6 and columns 1 and 5, in a checkerboard of BALL_0 and
        // BALL_1. Ring neighbours differ in parity, so no two adjacent balls share a colour.
        for (int r = 1; r < 7; r++) {
            for (int c = 1; c < 6; c++) {
                if (r == 1 || r == 6 || c == 1 || c == 5) {
                    ball(r, c, (r + c) % 2 == 0 ? BALL_0 : BALL_1);
                }
            }
        }
        // Leaves the gap at (1, 3) with BALL_1 below it. The pushed BALL_2 stops in the gap,
        // matches no neighbour, and completes the ring.
        put(1, 3, new EmptyCell(app.activity, game(), 1, 3), false);
        ball(2, 3, BALL_1);
        brick(0, 3, BALL_2);
        Board full = app.board();
        app.tap(0, 3);
        AppDriver.idleFor(1000);
        assertTrue(shown("No more moves!\nThe level starts again."));
        AppDriver.idleFor(2000);
        // After the message a new board replaces the full one, still at index 8 and with the start
        // score 500, and the no-moves flag is cleared.
        assertNotSame(full, app.board());
        assertEquals(8, game().getLevel());
        assertEquals(500, game().getScore());
        assertFalse(app.activity.isNoMoves());
    }

    @Test
    public void firstStartTutorialTakesOnlyThePreparedBricksInOrder() {
        app = AppDriver.startToBoard();
        BoardCell right = app.board().get(4, 6);
        // Before the prepared first move, taps on the second tutorial brick and on another frame
        // cell are refused and move nothing.
        assertFalse(app.tap(4, 6));
        assertFalse(app.tap(7, 3));
        AppDriver.idleFor(1000);
        assertSame(right, app.board().get(4, 6));
        assertEquals(EMPTY, type(4, 3));
        assertEquals(EMPTY, type(6, 3));
        assertTrue(app.tap(0, 3));
        AppDriver.idleFor(1000);
        assertEquals(EMPTY, type(5, 3));
        // The first tutorial brick can't be taken twice; only then is (4, 6) accepted.
        assertFalse(app.tap(0, 3));
        assertTrue(app.tap(4, 6));
        AppDriver.idleFor(1000);
        assertEquals(EMPTY, type(4, 2));
        AppDriver.idleFor(3000);
        // Finishing the first start's tutorial saves level index 1.
        assertEquals(1, prefs().getInt("savedlevel", -1));
    }

    @Test
    public void menuPlayCyclesTheArtSetsAndRestarts() {
        startAt(0);
        // Expected handler class after each press of menu_play. artModeNew goes 1, 2, 0, and only
        // the second set reports old art.
        Class<?>[] sets = {ResourceHandler3.class, ResourceHandler.class, ResourceHandler2.class};
        for (int i = 0; i < 3; i++) {
            Board before = app.board();
            AppDriver.press(ReflectionHelpers.getField(app.activity, "menu"));
            AppDriver.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.menu_play).performClick();
            AppDriver.idleFor(1500);
            assertEquals((i + 1) % 3, prefs().getInt("artModeNew", -1));
            ResourceHandler set = ReflectionHelpers.getField(app.activity, "resHandler");
            assertEquals(sets[i], set.getClass());
            assertEquals(i != 1, set.isNewArt());
            assertNotSame(before, app.board());
            assertEquals(8, game().getLevel());
            // the touch mappers' side inset is the grid's own
            int paddingX = ReflectionHelpers.getField(app.activity, "paddingX");
            // paddingX / 2 + fieldPadding is also the left inset AppDriver.tap uses, so after
            // every art switch taps still hit the intended cells.
            assertEquals(app.grid().getPaddingLeft(), paddingX / 2 + app.activity.fieldPadding);
        }
    }

    @Test
    public void headerRestartButtonRestartsTheLevel() {
        startAt(700);
        // The 50 points added here are gone after the restart, which keeps the level's start score
        // of 700.
        game().addScore(50);
        Board before = app.board();
        ArrayList<View> found = new ArrayList<>();
        app.activity.getWindow().getDecorView().findViewsWithText(found, "Restart",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        AppDriver.press(found.get(0));
        AppDriver.idle();
        assertNotSame(before, app.board());
        assertEquals(8, game().getLevel());
        assertEquals(700, game().getScore());
    }

    @Test
    public void multiBonusJoinsTwoColoursAndBombsSpareTheFrame() {
        startAt(0);
        clearField();
        ball(2, 2, BALL_0);
        ball(2, 3, BALL_0);
        // BONUS_0 at (2, 4) touches the BALL_0 pair on its left and the BALL_1 pair below it, so
        // both pairs and the bonus clear together.
        brick(2, 4, BONUS_0);
        ball(3, 4, BALL_1);
        ball(4, 4, BALL_1);
        ball(5, 1, BALL_2);
        ball(6, 1, BALL_2);
        // BONUS_1 at (6, 5) takes its inner neighbours (5, 5) and (6, 4). The frame cells (7, 5)
        // and (6, 6) keep the same BoardCell instances.
        brick(6, 5, BONUS_1);
        ball(5, 5, BALL_3);
        brick(6, 4, BALL_3);
        BoardCell below = app.board().get(7, 5);
        BoardCell side = app.board().get(6, 6);
        app.activity.checkSolutions(false);
        AppDriver.idleFor(500);
        int[][] gone = {{2, 2}, {2, 3}, {2, 4}, {3, 4}, {4, 4}, {6, 5}, {5, 5}, {6, 4}};
        for (int[] p : gone) {
            assertEquals(EMPTY, type(p[0], p[1]));
        }
        // The BALL_2 pair touches no bonus, and two balls alone are not a group, so it stays.
        assertEquals(BALL_2, type(5, 1));
        assertEquals(BALL_2, type(6, 1));
        assertSame(below, app.board().get(7, 5));
        assertSame(side, app.board().get(6, 6));
    }

    @Test
    public void scoringCountsCombosAndTheFastBonus() {
        startAt(0);
        clearField();
        // This BALL_3 pair stays until the last step, where a third ball joins it.
        ball(6, 1, BALL_3);
        ball(6, 2, BALL_3);
        // only balls: one point each
        ball(2, 1, BALL_2);
        ball(2, 2, BALL_2);
        ball(2, 3, BALL_2);
        solve(3);
        // with a brick (here the multi bonus) the balls score 1, 2 per colour run;
        // the second clearing in a row doubles
        ball(4, 1, BALL_0);
        ball(4, 2, BALL_0);
        brick(4, 3, BONUS_0);
        ball(4, 4, BALL_1);
        ball(4, 5, BALL_1);
        // Worked example: each colour run scores 1 + 2 = 3, so two runs give 6, doubled to 12, for
        // a total of 3 + 12.
        solve(3 + 12);
        // a bomb that takes no ball ends the combo and the fast bonus
        brick(6, 5, BONUS_1);
        brick(6, 4, BALL_1);
        solve(15);
        // the last balls: 3 points and only the clear bonus 10 * (8 / 10 + 1)
        ball(6, 3, BALL_3);
        // Integer division makes 8 / 10 zero, so the clear bonus is 10 * 1 = 10, for a total of 15
        // + 3 + 10 = 28.
        solve(15 + 3 + 10);
    }

    @Test
    public void pushesStopAtTheFirstElementAndPassWalls() {
        startAt(0);
        clearField();
        ball(1, 2, BALL_0);
        ball(4, 1, BALL_0);
        put(4, 3, new WallCell(app.activity, game(), 4, 3), false);
        brick(0, 2, BALL_1);
        brick(7, 3, BALL_1);
        brick(4, 6, BALL_2);
        brick(5, 0, BALL_3);
        BoardCell top = app.board().get(0, 2);
        // The ball right below (0, 2) blocks the brick, so it stays on the frame as the same
        // instance.
        push(0, 2);
        assertSame(top, app.board().get(0, 2));
        assertEquals(BALL_0, type(1, 2));
        // The brick from (7, 3) passes the wall at (4, 3) and stops at row 1, the edge of the
        // field.
        push(7, 3);
        assertBrick(1, 3, BALL_1);
        // The brick from (4, 6) passes the same wall and stops beside the ball at (4, 1).
        push(4, 6);
        assertBrick(4, 2, BALL_2);
        // Row 5 is empty, so the brick from (5, 0) travels to the far column 5.
        push(5, 0);
        assertBrick(5, 5, BALL_3);
        assertEquals(EMPTY, type(5, 1));
    }

    @Test
    public void aCleanedSlotCountsAsFree() {
        startAt(0);
        clearField();
        ball(3, 3, BALL_0);
        Board board = app.board();
        int free = board.countFreeSpaces();
        // cleanAt on an occupied inner slot adds exactly one to the free count.
        board.cleanAt(3, 3);
        assertEquals(free + 1, board.countFreeSpaces());
    }

    /**
     * The score is cumulative over earlier calls, so each call passes the running total.
     */
    private void solve(long score) {
        app.activity.checkSolutions(false);
        AppDriver.idleFor(500);
        assertEquals(score, game().getScore());
    }

    private void push(int row, int col) {
        app.tap(row, col);
        AppDriver.idleFor(400);
    }

    /** A later start at level 9 (index 8, a fixed layout, no tutorial) with the saved score. */
    private void startAt(long score) {
        // Index 8 is level 9, a fixed layout. flashtutorial true keeps the booster tutorial out of
        // the way.
        prefs().edit().putBoolean("savedgame", true).putInt("savedlevel", 8).putLong("savedscore", score)
                .putBoolean("flashtutorial", true).putBoolean("privacy_accepted", true).commit();
        app = new AppDriver().launch().answerSignIn(null);
        AppDriver.idleFor(1000);
    }

    /** Empties the inner field. */
    private void clearField() {
        // Only the inner field is emptied; the frame bricks and their preview are left as loaded.
        for (int r = 1; r < 7; r++) {
            for (int c = 1; c < 6; c++) {
                put(r, c, new EmptyCell(app.activity, game(), r, c), false);
            }
        }
    }

    private void ball(int r, int c, ElementType type) {
        put(r, c, new BallCell(app.activity, game(), r, c, type), true);
    }

    private void brick(int r, int c, ElementType type) {
        // A brick counts as on-board only inside the inner field; on the frame it is a push
        // source, not part of the field.
        put(r, c, new BlockCell(app.activity, game(), r, c, type), r > 0 && r < 7 && c > 0 && c < 6);
    }

    private void put(int r, int c, GameCell cell, boolean onBoard) {
        app.board().insert(r, c, new BoardCell(app.activity, cell, onBoard));
        // The adapter must learn of every insert, or the grid keeps drawing and mapping touches to
        // the old cell.
        app.activity.notifyBoardAdater();
        AppDriver.idle();
    }

    private void assertBrick(int r, int c, ElementType type) {
        assertEquals(BlockCell.class, app.board().get(r, c).getCell().getClass());
        assertEquals(type, type(r, c));
    }

    private ElementType type(int r, int c) {
        return app.board().get(r, c).getCell().getElementType();
    }

    private GameState game() {
        return ReflectionHelpers.getField(app.activity, "game");
    }

    private String text(String field) {
        return ((TextView) ReflectionHelpers.getField(app.activity, field)).getText().toString();
    }

    private boolean shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        // True when any view in the activity's window shows exactly this text, for example the
        // level-end or no-moves message.
        app.activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("blockouthd", 0);
    }
}
