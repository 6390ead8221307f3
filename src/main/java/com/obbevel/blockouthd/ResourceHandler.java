package com.obbevel.blockouthd;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.ui.ElementType;

import f9.SoundId;

/**
 * An art set: the drawable for each element type and the sound for each sound id. This one is
 * the classic set; ResourceHandler2 and ResourceHandler3 are the new ones.
 */
public class ResourceHandler {
    private final Context context;
    /**
     * True for the new art sets, false for the classic one.
     */
    private final boolean newArt;
    /**
     * Indexed by the ball type's ordinal, so it must hold ten entries, in BALL_0..BALL_9 order.
     */
    private final int[] balls;
    private final int multi;
    private final int bomb;
    private final int wall;

    public ResourceHandler(Context context) {
        this(context, false, new int[]{
                R.drawable.classic_ball_0, R.drawable.classic_ball_1, R.drawable.classic_ball_2,
                R.drawable.classic_ball_3, R.drawable.classic_ball_4, R.drawable.classic_ball_5,
                R.drawable.classic_ball_6, R.drawable.classic_ball_7, R.drawable.classic_ball_8,
                R.drawable.classic_ball_9},
                R.drawable.classic_multi, R.drawable.classic_bomb, R.drawable.classic_wall);
    }

    /**
     * A set made of ten ball drawables (BALL_0..BALL_9) and the multi bonus, bomb and wall.
     */
    protected ResourceHandler(Context context, boolean newArt, int[] balls, int multi, int bomb, int wall) {
        this.context = context;
        this.newArt = newArt;
        this.balls = balls;
        this.multi = multi;
        this.bomb = bomb;
        this.wall = wall;
    }

    public boolean isNewArt() {
        return newArt;
    }

    /**
     * A new drawable for the type (PNG, so a BitmapDrawable); null for EMPTY.
     */
    public Drawable getResource(ElementType type) {
        int id;
        switch (type) {
            case EMPTY:
                return null;
            // BONUS_0 and BONUS_4 share the multi drawable; BONUS_1 shares the bomb's.
            case BONUS_0:
            case BONUS_4:
                id = multi;
                break;
            case BONUS_1:
            case BOMB:
                id = bomb;
                break;
            case WALL:
                id = wall;
                break;
            default:
                // BALL_0..BALL_9 are the first ten types
                id = balls[type.ordinal()];
                break;
        }
        // Loaded through the resources of the context given at construction.
        return context.getResources().getDrawable(id);
    }

    public int getSoundResource(SoundId id) {
        // A switch expression with no default, so a new SoundId will not compile until it is given
        // a sound here.
        return switch (id) {
            case PUSH -> R.raw.push;
            case CLEAR -> R.raw.clear;
        };
    }
}
