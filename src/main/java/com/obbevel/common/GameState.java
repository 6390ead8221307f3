package com.obbevel.common;

/**
 * The running game's level, score and whether a move is animating.
 */
public class GameState {
    private int level;
    /**
     * A long, so the score can grow past the int range.
     */
    private long score;
    private boolean moving;

    /**
     * The host is the activity the state belongs to; the state itself never calls it.
     */
    public GameState(ActivityHost host) {
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    /**
     * No bound or sign check: a negative amount lowers the score.
     */
    public void addScore(long points) {
        score += points;
    }

    public void nextLevel() {
        level++;
    }

    /**
     * A level starts with no move running.
     */
    public void startLevel() {
        moving = false;
    }

    /**
     * Back to level 0 with no score, as for a new game.
     */
    public void reset() {
        level = 0;
        score = 0;
        moving = false;
    }

    public boolean isMoving() {
        return moving;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }
}
