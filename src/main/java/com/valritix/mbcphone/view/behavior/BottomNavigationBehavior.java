/*
 * Slides the bottom navigation bar down off the screen as content scrolls vertically, and back as
 * it scrolls the other way. CoordinatorLayout calls onStartNestedScroll first. It returns true
 * only for a vertical scroll, so only then are pre-scroll deltas passed to onNestedPreScroll,
 * which moves the bar.
 */
package com.valritix.mbcphone.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Поведение, скрывающее нижнюю панель навигации при прокрутке
 *
 */
public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    @SuppressWarnings("unused")
    public BottomNavigationBehavior() {
        super();
    }

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int axes, int type) {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dxConsumed, int dyConsumed, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, consumed, type);
        // Adds the scroll delta to the current offset and clamps the result to 0..height. With
        // height 56, offset 50 and delta 10, the bar stops at 56 and is fully hidden.
        child.setTranslationY(Math.max(0, Math.min(child.getHeight(), child.getTranslationY() + dyConsumed)));
    }
}
