// Stand-in for com.google.android.gms.games.GamesClient's popup settings (play-services-games), which is not served here.
package com.google.android.gms.games;

import android.view.View;

/**
 * Keeps where Play Games popups would show: the view they attach to and their gravity.
 */
public class GamesClient {
    private View view;
    private int gravity;

    /**
     * The view is only kept, since this stub shows no popups; Play Games shows its popups over
     * this view.
     */
    public void setViewForPopups(View view) {
        this.view = view;
    }

    public void setGravityForPopups(int gravity) {
        this.gravity = gravity;
    }
}
