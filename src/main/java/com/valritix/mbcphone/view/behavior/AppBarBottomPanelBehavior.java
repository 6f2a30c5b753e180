package com.valritix.mbcphone.view.behavior;

import app.util.ViewFadeAnimator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Поведение для панели ввода под тулбаром, исчезает при закрытии/открытии тулбара
 */
public class AppBarBottomPanelBehavior extends CoordinatorLayout.Behavior<View> {

    // Видна ли панель сейчас
    private boolean panelVisible = true;

    /**
     * The no-argument form is for creating the behavior in code. CoordinatorLayout uses the
     * two-argument form when the behavior is named in a layout.
     */
    @SuppressWarnings("unused")
    public AppBarBottomPanelBehavior() {
        super();
    }

    public AppBarBottomPanelBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // This cast matches the AppBarLayout check in layoutDependsOn.
        AppBarLayout appBarLayout = (AppBarLayout) dependency;

        int range = appBarLayout.getTotalScrollRange();

        // Если тулбар свернут на четверть и больше, то скрываем панельку, иначе показываем
        float currentScrollPercentage = Math.abs(appBarLayout.getY()) / range;
        // Example: a range of 200 and a getY of -60 give 0.3, so the panel is hidden.
        updatePanelVisibility(currentScrollPercentage, child);

        return true;
    }

    /**
     * Обновляет видимость панели в зависимости от того, насколько свернут тулбар
     */
    private void updatePanelVisibility(float currentScrollPercentage, View child) {
        // The panelVisible flag makes the fade start only when the 0.25 threshold is crossed, not
        // on every offset change.
        if (currentScrollPercentage >= 0.25f) {
            if (panelVisible) {
                ViewFadeAnimator.animateAlpha(child, View.GONE);
                this.panelVisible = false;
            }
        } else {
            if (!panelVisible) {
                ViewFadeAnimator.animateAlpha(child, View.VISIBLE);
                this.panelVisible = true;
            }
        }
    }

}
