/*
 * Fades a view in or out: fromAlpha 0 runs from 0 to 1, any other value runs from 1 to 0, and the
 * final alpha stays after the animation ends.
 */
package app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Helper class for providing fade animations for appearing/disappearing Views
 */
public class ViewFadeAnimator {

    public static void animateAlpha(View view, int fromAlpha) {
        // The default fade lasts 200 ms.
        animateAlphaWithDuration(view, 200L, fromAlpha);
    }

    public static void animateAlphaWithDuration(View view, long duration, int fromAlpha) {
        float fromState = (fromAlpha == 0 ? 0.0f
                : 1.0f);
        // The absolute difference flips the start value, so 0 gives 1 and 1 gives 0.
        float toState = Math.abs(fromState - 1.0f);
        final AlphaAnimation animation = new AlphaAnimation(fromState, toState);
        animation.setDuration(duration);
        // Without fillAfter the view would jump back to its original alpha when the animation
        // ends.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
