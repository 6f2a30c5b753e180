/*
 * Applies a theme-resolved background color from the StyledScrollView styleable to a ScrollView
 * inflated with attributes. If the view already has a background, it is tinted with that color;
 * otherwise the color is set as a solid background.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valritix.mbcphone.R;

public class StyledScrollView extends ScrollView {

	/**
	 * Built without attributes, so applyStyle is not called and the view keeps its default
	 * background.
	 */
	public StyledScrollView(Context context) {
		super(context);
	}
	
	public StyledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(attrs);
	}
	
	public StyledScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyStyle(attrs);
	}

	public StyledScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyStyle(attrs);
	}

	private void applyStyle(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledScrollView);
		int backgroundStyleAttr = ta.getResourceId(1, 0);
        int backgroundColorStyleOverlay = ta.getResourceId(0, 0);
        // 1 marks "no color set"
        int backgroundColor = 1;
		// A zero overlay means the attribute was absent. The color then stays at the unset marker
		// and the background is left untouched.
		if (backgroundColorStyleOverlay != 0) {
			backgroundColor = ThemeUtils.resolveThemeColor(getContext(), backgroundStyleAttr, backgroundColorStyleOverlay);
		}
		if (backgroundColor != 1) {
			if (getBackground() != null) {
				BitmapUtils.tintDrawable(getBackground().mutate(), backgroundColor);
			} else {
				setBackgroundColor(backgroundColor);
			}
		}
		
		ta.recycle();
	}

}
