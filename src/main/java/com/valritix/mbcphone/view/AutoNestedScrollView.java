/*
 * A NestedScrollView that, when a touch gesture ends or is cancelled, snaps fully to the bottom or
 * the top depending on which half of its scroll range it rests in. The maximum scroll offset is
 * computed once, cached, and shared by the snap, the touch check and isAtBottom. The snap is
 * posted, so it runs after the superclass has handled the event.
 */
package com.valritix.mbcphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class AutoNestedScrollView extends NestedScrollView {

    /**
     * A negative value means the maximum has not been computed yet; only getMaxScrollY fills it.
     */
    private int maxScrollYCache = -1;
    private Runnable scrollRunnable;

    public AutoNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void autoScroll() {
        int maxScrollY = getMaxScrollY();
        int scrollY = this.getScrollY();
        // Example: with a maximum of 400, resting at 250 snaps down and resting at 200 snaps up.
        fullScroll(scrollY > maxScrollY / 2 ? FOCUS_DOWN : FOCUS_UP);
    }

    private Runnable getAutoScrollRunnable() {
        if (scrollRunnable == null) {
            scrollRunnable = this::autoScroll;
        }

        return scrollRunnable;
    }

    private int getMaxScrollY() {
        if (maxScrollYCache < 0) {
            maxScrollYCache = getChildAt(getChildCount() - 1).getBottom() - getHeight();
        }
        return maxScrollYCache;
    }

    public boolean isAtBottom() {
        return this.getScrollY() == getMaxScrollY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int maxScrollY = getMaxScrollY();
        // Integer division makes a maximum of 1 give 0, so content that scrolls by less than 2
        // pixels is never snapped.
        if (maxScrollY / 2 > 0) {
            if (ev.getAction() == MotionEvent.ACTION_CANCEL ||
                    ev.getAction() == MotionEvent.ACTION_UP) {
                post(getAutoScrollRunnable());
            }
        }

        return super.onTouchEvent(ev);
    }
}
