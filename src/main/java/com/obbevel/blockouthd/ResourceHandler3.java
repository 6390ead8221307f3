/*
 * Hands the art3_* drawables to ResourceHandler with the new-art flag set; everything else, sounds
 * included, is inherited.
 */
package com.obbevel.blockouthd;

import android.content.Context;

/**
 * The second new art set: the art3_* drawables (balls as diamonds).
 */
public class ResourceHandler3 extends ResourceHandler {
    public ResourceHandler3(Context context) {
        // getResource indexes this array by ordinal, so art3_ball_n must sit at index n.
        super(context, true, new int[]{
                R.drawable.art3_ball_0, R.drawable.art3_ball_1, R.drawable.art3_ball_2,
                R.drawable.art3_ball_3, R.drawable.art3_ball_4, R.drawable.art3_ball_5,
                R.drawable.art3_ball_6, R.drawable.art3_ball_7, R.drawable.art3_ball_8,
                R.drawable.art3_ball_9},
                R.drawable.art3_multi, R.drawable.art3_bomb, R.drawable.art3_wall);
    }
}
