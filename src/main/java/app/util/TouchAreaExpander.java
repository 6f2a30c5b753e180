/*
 * Enlarges a view's touch target by giving its parent a TouchDelegate built from the view's hit
 * rect, deferred until after layout.
 */
package app.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchAreaExpander {

    public static void expandTouchArea(final View view, int left, int top, int right, int bottom) {
        // post delays the work until the view is laid out, so getHitRect returns real bounds.
        view.post(() -> applyTouchDelegate(view, left, top, right, bottom));
    }

    private static void applyTouchDelegate(View view, int left, int top, int right, int bottom) {
        if (!(view.getParent() instanceof View)) {
            return;
        }
        Rect bounds = new Rect();
        view.getHitRect(bounds);
        // The offsets are added as given, so a negative left or top widens the area outward.
        bounds.left += left;
        bounds.top += top;
        bounds.right += right;
        bounds.bottom += bottom;
        ((View) view.getParent()).setTouchDelegate(new TouchDelegate(bounds, view));
    }
}
