// Stand-in for Play Games' GamesClient popup settings (play-services-games, short name g4), which is not served here.
package g4;

import android.view.View;

/**
 * Keeps where Play Games popups would show: the view they attach to and their gravity.
 */
public class PopupClient {
    private View view;
    private int gravity;

    public void setViewForPopups(View view) {
        this.view = view;
    }

    public void setGravityForPopups(int gravity) {
        this.gravity = gravity;
    }
}
