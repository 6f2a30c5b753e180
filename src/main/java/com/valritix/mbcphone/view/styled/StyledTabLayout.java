/*
 * Styles a Material TabLayout from the StyledTabLayout styleable: indicator color, background
 * color, and a selected/unselected pair of tab text colors. Each is applied only when its overlay
 * references are nonzero. The indicator color also feeds the tab ripple at a 0.5 alpha factor.
 * addTab re-applies the current text colors after every insertion.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.valritix.mbcphone.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Стилизованный индикатор табов
 */
public class StyledTabLayout extends TabLayout {

	public StyledTabLayout(Context context) {
		super(context);
	}

	public StyledTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(attrs);
	}

	public StyledTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle(attrs);
	}

	private void applyStyle(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledTabLayout);
		int indicatorColorStyleAttr = ta.getResourceId(6, 0);
		int indicatorColorStyleOverlay = ta.getResourceId(2, 0);
		if (indicatorColorStyleOverlay != 0) {
			int color = ThemeUtils.resolveThemeColor(getContext(), indicatorColorStyleAttr, indicatorColorStyleOverlay);
			setSelectedTabIndicatorColor(color);
			setTabRippleColor(ColorStateList.valueOf(ThemeUtils.withAlpha(color, 0.5f)));
		}

		int backgroundColorStyleAttr = ta.getResourceId(4, 0);
		int backgroundColorStyleOverlay = ta.getResourceId(0, 0);
		if (backgroundColorStyleOverlay != 0) {
			int color = ThemeUtils.resolveThemeColor(getContext(), backgroundColorStyleAttr, backgroundColorStyleOverlay);
			setBackgroundColor(color);
		}

		int selectedTabColorStyleAttr = ta.getResourceId(5, 0);
		int selectedTabColorStyleOverlay = ta.getResourceId(1, 0);
		int unselectedTabColorStyleAttr = ta.getResourceId(7, 0);
		int unselectedTabColorStyleOverlay = ta.getResourceId(3, 0);
		// Text colors need both overlays, since setTabTextColors takes a normal and a selected
		// color together. The unselected color goes first, as the normal one.
		if (selectedTabColorStyleOverlay != 0 && unselectedTabColorStyleOverlay != 0) {
			int selectedColor = ThemeUtils.resolveThemeColor(getContext(), selectedTabColorStyleAttr, selectedTabColorStyleOverlay);
			int defaultColor = ThemeUtils.resolveThemeColor(getContext(), unselectedTabColorStyleAttr, unselectedTabColorStyleOverlay);
			setTabTextColors(defaultColor, selectedColor);
		}
		ta.recycle();
	}

	@Override
	public void addTab(Tab tab, int index, boolean selected) {
		super.addTab(tab, index, selected);
		// Re-apply text colors to refresh the tab states
		final ColorStateList colorStateList = getTabTextColors();
		setTabTextColors(null);
		setTabTextColors(colorStateList);
	}

}
