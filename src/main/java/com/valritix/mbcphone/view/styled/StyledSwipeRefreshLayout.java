/*
 * Styles a SwipeRefreshLayout from the StyledSwipeRefreshLayout styleable with an optional
 * background color and an optional progress-spinner color. Each is resolved through ThemeUtils
 * only when its overlay reference is nonzero, and only the constructor taking attributes applies
 * them.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valritix.mbcphone.R;

public class StyledSwipeRefreshLayout extends SwipeRefreshLayout {

	public StyledSwipeRefreshLayout(Context context) {
		super(context);
	}

	public StyledSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(attrs);
	}

	private void applyStyle(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledSwipeRefreshLayout);

		int backgroundStyleAttr = ta.getResourceId(2, 0);
		int backgroundColorStyleOverlay = ta.getResourceId(0, 0);
		if (backgroundColorStyleOverlay != 0) {
			setBackgroundColor(ThemeUtils.resolveThemeColor(getContext(), backgroundStyleAttr, backgroundColorStyleOverlay));
		}

		int progressBarColorStyleAttr = ta.getResourceId(3, 0);
		int progressBarColorStyleOverlay = ta.getResourceId(1, 0);
		if (progressBarColorStyleOverlay != 0) {
			// A single color is passed, so the spinner uses that one color rather than cycling
			// through several.
			setColorSchemeColors(ThemeUtils.resolveThemeColor(getContext(), progressBarColorStyleAttr, progressBarColorStyleOverlay));
		}

		ta.recycle();
	}

}
