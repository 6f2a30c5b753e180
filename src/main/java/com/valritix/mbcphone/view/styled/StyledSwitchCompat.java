/*
 * Colors a SwitchCompat from the StyledSwitchCompat styleable. applyStyle reads paired attribute
 * and overlay references and hands them to setThumbColors and setTextColorFromAttr, which are also
 * public so callers can restyle at runtime. Thumb colors are applied only when both the checked
 * and the unchecked overlays are given. The same two colors then drive a ripple background and,
 * after withAlpha, the track.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.valritix.mbcphone.R;

public class StyledSwitchCompat extends SwitchCompat {

	public StyledSwitchCompat(Context context) {
		super(context);
	}

	public StyledSwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(attrs);
	}

	public StyledSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyStyle(attrs);
	}

	private void applyStyle(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledSwitchCompat);
		int thumbCheckedColorStyleAttr = ta.getResourceId(3, 0);
		int thumbCheckedColorStyleOverlay = ta.getResourceId(0, 0);
		int thumbUncheckedColorStyleAttr = ta.getResourceId(5, 0);
		int thumbUncheckedColorStyleOverlay = ta.getResourceId(2, 0);
		// Both overlays must be nonzero because setThumbColors always builds a two-state list. If
		// either color is missing, the default thumb stays in place.
		if (thumbCheckedColorStyleOverlay != 0 && thumbUncheckedColorStyleOverlay != 0) {
			setThumbColors(thumbCheckedColorStyleAttr, thumbCheckedColorStyleOverlay,
					thumbUncheckedColorStyleAttr, thumbUncheckedColorStyleOverlay);
		}

		int textColorStyleAttr = ta.getResourceId(4, 0);
		int textColorStyleOverlay = ta.getResourceId(1, 0);
		if (textColorStyleOverlay != 0) {
			setTextColorFromAttr(textColorStyleAttr, textColorStyleOverlay);
		}

		ta.recycle();

	}

	public void setThumbColors(int checkedColorAttr,
							   int checkedColorOverlay,
							   int uncheckedColorAttr,
							   int uncheckedColorOverlay) {
		// ColorStateList matches states in order. The checked entry therefore comes before the
		// unchecked one, and each palette below must list its two colors in the same order.
		final int[][] stateSet = new int[][]{
				// stateSet #0: "on" state
				new int[]{android.R.attr.state_checked},
				// stateSet #1: "off" state
				new int[]{-android.R.attr.state_checked},
		};
		int colorOn = ThemeUtils.resolveThemeColor(getContext(), checkedColorAttr, checkedColorOverlay);
		int colorOff = ThemeUtils.resolveThemeColor(getContext(), uncheckedColorAttr, uncheckedColorOverlay);

		final int[] ontTrackPalette = new int[]{
				colorOn, colorOff,
		};
		ColorStateList thumbColorStateList = new ColorStateList(stateSet, ontTrackPalette);
		setThumbTintList(thumbColorStateList);
		// Only a RippleDrawable background is recolored; any other background is left as it is.
		if (getBackground() instanceof RippleDrawable) {
			((RippleDrawable) getBackground()).setColor(thumbColorStateList);
		}

		// Также подкрашиваем трек
		colorOn = ThemeUtils.withAlpha(colorOn, 0.33f); // 33%
		// colorOn and colorOff are overwritten only after the thumb list was built from them. The
		// thumb keeps the full colors, while the track gets the withAlpha versions.
		colorOff = ThemeUtils.withAlpha(colorOff, 0.5f); // 50%
		final int[] onTrackPalette = new int[]{
				colorOn, colorOff,
		};
		setTrackTintList(new ColorStateList(stateSet, onTrackPalette));
	}

	/**
	 * Установка цвета текста
	 * @param colorAttr Атрибут цвета
	 * @param colorOverlay Модификация цвета
	 */
	public void setTextColorFromAttr(int colorAttr, int colorOverlay) {
		setTextColor(ThemeUtils.resolveThemeColor(getContext(), colorAttr, colorOverlay));
	}
}
