/*
 * Reads theme-color and background-drawable references from the StyledRelativeLayout styleable
 * when the view is inflated with attributes, and applies them to the layout's background. A color
 * reference either tints the existing background or, when there is no background, becomes a plain
 * background color. A drawable reference is applied next and replaces the background outright, so
 * it wins when both are given.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valritix.mbcphone.R;

public class StyledRelativeLayout extends RelativeLayout {

	/**
	 * Built without attributes, so no styling is applied.
	 */
	public StyledRelativeLayout(Context context) {
		super(context);
	}
	
	public StyledRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(attrs);
	}
	
	public StyledRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyStyle(attrs);
	}
	
	private void applyStyle(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledRelativeLayout);
		int backgroundStyleAttr = ta.getResourceId(2, 0);
        int backgroundColorStyleOverlay = ta.getResourceId(0, 0);
        // 1 marks "no color set"
        int backgroundColor = 1;
		if (backgroundColorStyleOverlay != 0) {
			backgroundColor = ThemeUtils.resolveThemeColor(getContext(), backgroundStyleAttr, backgroundColorStyleOverlay);
		}
		if (backgroundColor != 1) {
			// mutate() gives this view its own drawable state, so the tint does not reach other
			// views that use the same background resource.
			if (getBackground() != null) {
				BitmapUtils.tintDrawable(getBackground().mutate(), backgroundColor);
			} else {
				setBackgroundColor(backgroundColor);
			}
		}

		int backgroundResourceStyleAttr = ta.getResourceId(3, 0);
		int backgroundResourceStyleOverlay = ta.getResourceId(1, 0);
		if (backgroundResourceStyleOverlay != 0) {
			Drawable background = ThemeUtils.loadStyledDrawable(getContext(), backgroundResourceStyleAttr, backgroundResourceStyleOverlay, true);
			setBackground(background);
		}

		// The TypedArray has to be recycled after the last read; nothing is read from it past this
		// point.
		ta.recycle();
	}
}
