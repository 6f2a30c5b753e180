/*
 * Turns a RadioGroup into a segmented toggle. applyStyle stores theme-resolved colors and sizes in
 * fields when the group is inflated. addView then applies them to each child as it is added: equal
 * weighted width, centered content, a state-based background, a minimum height, and text color and
 * size. Only children added after construction are styled, which includes children inflated from
 * XML.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritix.mbcphone.R;

/**
 * Стилизованный RadioGroup, изображающий собой toggle
 */
public class StyledToggleRadioGroup extends RadioGroup {

	/**
	 * Shared by the backgrounds and the text colors. Checked comes first because ColorStateList
	 * and StateListDrawable both use the first matching state.
	 */
	private int[][] stateSets = new int[][]{
			// stateSet #0: "on" state
			new int[]{android.R.attr.state_checked},
			// stateSet #1: "off" state
			new int[]{-android.R.attr.state_checked},
	};

	/**
	 * The two checked colors for the gradient. It stays null until both checked and unchecked
	 * colors are configured, and while null, children keep their own background.
	 */
	private int[] backgroundColors;
	private int unselectedColor;
	/**
	 * -1 when the attribute is absent, in which case children keep their own minimum height.
	 */
	private int minChildHeight;
	private ColorStateList childTextColor;
	/**
	 * -1 when absent, leaving the child text size unchanged; otherwise a size in pixels.
	 */
	private float childTextSize;
	private ColorStateList rippleColor;

	public StyledToggleRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(attrs);
	}

	/**
	 * Builds a fresh drawable for each child so no drawable instance is shared between views.
	 * Checked children get a bottom-left to top-right gradient of the two checked colors under a
	 * ripple in rippleColor; unchecked children get a solid unselectedColor. With checked colors A
	 * and B and unchecked C, the selected button shows the A-to-B gradient and the others show C.
	 */
	private Drawable createChildBackground() {
		GradientDrawable checkedGradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BL_TR, backgroundColors);
		RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, checkedGradientDrawable, null);
		GradientDrawable uncheckedGradientDrawable = new GradientDrawable();
		uncheckedGradientDrawable.setColor(unselectedColor);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(stateSets[0], rippleDrawable);
		stateListDrawable.addState(stateSets[1], uncheckedGradientDrawable);
		return stateListDrawable;
	}

	private void applyStyle(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledToggleRadioGroup);

		// Gets background colors theme settings:
		int checkedColorStyleAttr = ta.getResourceId(6, 0);
		int checkedColorStyleOverlay = ta.getResourceId(0, 0);
		int uncheckedColorStyleAttr = ta.getResourceId(10, 0);
		int uncheckedColorStyleOverlay = ta.getResourceId(4, 0);
		if (checkedColorStyleOverlay != 0 && uncheckedColorStyleOverlay != 0) {
			int checkedColor2StyleAttr = ta.getResourceId(7, 0);
			int checkedColor2StyleOverlay = ta.getResourceId(1, 0);
			// A missing second color falls back to the first. The gradient then runs from a color
			// to itself, so the checked background looks solid.
			if (checkedColor2StyleOverlay == 0) {
				checkedColor2StyleAttr = checkedColorStyleAttr;
				checkedColor2StyleOverlay = checkedColorStyleOverlay;
			}
			setCheckedColors(checkedColorStyleAttr, checkedColorStyleOverlay,
					checkedColor2StyleAttr, checkedColor2StyleOverlay,
					uncheckedColorStyleAttr, uncheckedColorStyleOverlay);
		}

		// Gets text color colors's theme settings:
		int textColorStyleAttr = ta.getResourceId(8, 0);
		int textColorStyleOverlay = ta.getResourceId(2, 0);
		if (textColorStyleOverlay != 0) {
			int textColor2StyleAttr = ta.getResourceId(11, 0);
			int textColor2StyleOverlay = ta.getResourceId(5, 0);
			// The same fallback applies to text: without a second color, checked and unchecked
			// children share one text color.
			if (textColor2StyleOverlay == 0) {
				textColor2StyleAttr = textColorStyleAttr;
				textColor2StyleOverlay = textColorStyleOverlay;
			}
			setTextColors(textColorStyleAttr, textColorStyleOverlay,
					textColor2StyleAttr, textColor2StyleOverlay);
		}

		// Цвет дивидеров
		int dividerColorStyleAttr = ta.getResourceId(9, 0);
		int dividerColorStyleOverlay = ta.getResourceId(3, 0);
		if (dividerColorStyleOverlay != 0) {
			// Tints the divider only if one is already set when the group is inflated; this runs
			// once, here.
			setDividerColor(dividerColorStyleAttr, dividerColorStyleOverlay);
		}

		// Dimensions are read in pixels. The -1 default marks the attribute as absent for
		// setupChildSize and setupChildText.
		minChildHeight = ta.getDimensionPixelSize(12, -1);
		childTextSize = ta.getDimension(13, -1);

		ta.recycle();
	}


	private void setCheckedColors(int checkedColor1Attr,
								  int checkedColor1Overlay,
								  int checkedColor2Attr,
								  int checkedColor2Overlay,
								  int uncheckedColorAttr,
								  int uncheckedColorOverlay) {
		// Allocated once and then overwritten, so a repeat call reuses the same array.
		if (backgroundColors == null) {
			backgroundColors = new int[2];
		}
		backgroundColors[0] = ThemeUtils.resolveThemeColor(getContext(), checkedColor1Attr, checkedColor1Overlay);
		backgroundColors[1] = ThemeUtils.resolveThemeColor(getContext(), checkedColor2Attr, checkedColor2Overlay);
		unselectedColor = ThemeUtils.resolveThemeColor(getContext(), uncheckedColorAttr, uncheckedColorOverlay);

		// The ripple uses the first of the two background colors
		rippleColor = ColorStateList.valueOf(backgroundColors[0]);
	}

	// Устанавливает цвет дивидеров
	private void setDividerColor(int colorAttr, int colorOverlay) {
		if (getDividerDrawable() != null) {
			int color = ThemeUtils.resolveThemeColor(getContext(), colorAttr, colorOverlay);
			BitmapUtils.tintDrawable(getDividerDrawable(), color);
		}
	}

	private void setTextColors(int checkedColor1Attr, int checkedColor1Overlay, int checkedColor2Attr, int checkedColor2Overlay) {
		int[] textColors = new int[]{
				ThemeUtils.resolveThemeColor(getContext(), checkedColor1Attr, checkedColor1Overlay),
				ThemeUtils.resolveThemeColor(getContext(), checkedColor2Attr, checkedColor2Overlay)
		};
		// Index 0 of textColors serves checked children and index 1 unchecked ones, following the
		// order of stateSets.
		childTextColor = new ColorStateList(stateSets, textColors);
	}

	private void setupChildBackground(View child) {
		if (backgroundColors != null) {
			// Removing the radio's own button drawable leaves only the background to show the
			// checked state.
			if (child instanceof RadioButton) {
				// Hide the radio button's own button drawable
				((RadioButton) child).setButtonDrawable(null);
			}
			child.setBackground(createChildBackground());
		}
	}

	private void setupChildSize(View child) {
		if (minChildHeight != -1) {
			child.setMinimumHeight(minChildHeight);
		}
	}

	private void setupChildText(View child) {
		if (child instanceof TextView) {
			if (childTextColor != null) {
				((TextView) child).setTextColor(childTextColor);
			}
			// Applied in raw pixels because getDimension already returned a pixel value.
			if (childTextSize != -1) {
				((TextView) child).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						childTextSize
				);
			}
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The other addView overloads of ViewGroup route to this one, so every added child passes
		// through the styling below.
		super.addView(child, index, params);
		RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) child.getLayoutParams();
		// A width of 0 with weight 1 gives every child an equal share of the group's width when
		// the orientation is horizontal.
		layoutParams.width = 0;
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER;
		if (child instanceof TextView) {
			((TextView) child).setGravity(Gravity.CENTER);
		}
		setupChildBackground(child);
		setupChildSize(child);
		setupChildText(child);
	}

}
