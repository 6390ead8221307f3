package v8;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations of the game: a brick appearing and the preview's pulse.
 */
public class Animations {
    private Animations() {
    }

    /**
     * Grows the view from fromScale to its full size around its centre, fading it in as well
     * when fade is set.
     */
    public static Animation appear(int duration, float fromScale, boolean fade) {
        // With true, all parts share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        // A pivot of 0.5 of the view's own size on both axes scales about its centre.
        set.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        if (fade) {
            set.addAnimation(new AlphaAnimation(0f, 1f));
        }
        // The set's duration applies to every part, so scale and fade run together.
        set.setDuration(duration);
        return set;
    }

    /**
     * Grows the view by the given part of its size around its centre (0.5 = to 150 %) and back,
     * each way taking duration.
     */
    public static Animation pulse(int duration, float scale) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1f + scale, 1f, 1f + scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        // One repeat in REVERSE goes out and back, taking 2 × duration in all. For example, 300 ms
        // gives 600 ms.
        animation.setRepeatCount(1);
        return animation;
    }
}
