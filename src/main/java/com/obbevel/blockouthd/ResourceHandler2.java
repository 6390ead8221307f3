/*
 * Hands the art2_* drawables to ResourceHandler and sets the new-art flag, so isNewArt answers
 * true; the sounds are the base class's.
 */
package com.obbevel.blockouthd;

import android.content.Context;

/**
 * The first new art set: the art2_* drawables (balls as rounded squares).
 */
public class ResourceHandler2 extends ResourceHandler {
    public ResourceHandler2(Context context) {
        // The ball ids must stay in BALL_0..BALL_9 order, because getResource picks one by the
        // type's ordinal.
        super(context, true, new int[]{
                R.drawable.art2_ball_0, R.drawable.art2_ball_1, R.drawable.art2_ball_2,
                R.drawable.art2_ball_3, R.drawable.art2_ball_4, R.drawable.art2_ball_5,
                R.drawable.art2_ball_6, R.drawable.art2_ball_7, R.drawable.art2_ball_8,
                R.drawable.art2_ball_9},
                R.drawable.art2_multi, R.drawable.art2_bomb, R.drawable.art2_wall);
    }
}
