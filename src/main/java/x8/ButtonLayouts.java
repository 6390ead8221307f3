package x8;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Layout params of the menu dialog's buttons, sized from the screen width: the wide menu buttons
 * take two thirds of it, share and rate share that width side by side.
 */
public class ButtonLayouts {
    private ButtonLayouts() {
    }

    /**
     * The play button: a little taller than the others.
     */
    public static LinearLayout.LayoutParams mainButtonParams(DisplayMetrics metrics) {
        int width = metrics.widthPixels;
        // For example, 1080 px gives 720 × 154 with 27 above.
        return params(2 * width / 3, width / 7, width / 40);
    }

    /**
     * A wide button with the larger gap above it.
     */
    public static LinearLayout.LayoutParams bigHighParams(DisplayMetrics metrics) {
        int width = metrics.widthPixels;
        // For example, 1080 px gives 720 × 120 with 36 above.
        return params(2 * width / 3, width / 9, width / 30);
    }

    /**
     * A wide button with the smaller gap above it.
     */
    public static LinearLayout.LayoutParams bigLowParams(DisplayMetrics metrics) {
        int width = metrics.widthPixels;
        return params(2 * width / 3, width / 9, width / 60);
    }

    public static LinearLayout.LayoutParams shareParams(DisplayMetrics metrics) {
        return halfParams(metrics);
    }

    public static LinearLayout.LayoutParams rateParams(DisplayMetrics metrics) {
        return halfParams(metrics);
    }

    /**
     * Half of a wide button's width less the side margins, so that the two together with their
     * margins span the wide buttons' width and each shows its word whole.
     */
    private static LinearLayout.LayoutParams halfParams(DisplayMetrics metrics) {
        int width = metrics.widthPixels;
        // Each button is w/3 − w/20 wide, plus w/40 on each side, making w/3. Two of them make the
        // wide buttons' 2w/3. For example, 1080 px gives 306 + 27 + 27 = 360 each.
        LinearLayout.LayoutParams params = params(width / 3 - width / 20, width / 9, width / 40);
        params.leftMargin = width / 40;
        params.rightMargin = width / 40;
        return params;
    }

    private static LinearLayout.LayoutParams params(int width, int height, int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Centred in the parent layout's cross axis.
        params.gravity = Gravity.CENTER;
        params.topMargin = topMargin;
        return params;
    }
}
