/*
 * Styles a Material TextInputLayout from the StyledTextInputLayout styleable with theme-resolved
 * accent, idle and password-toggle colors, plus an option to drop the password toggle's ripple
 * background. init applies the colors once. The ripple removal is deferred to onMeasure, and two
 * flags make it run once after construction and again after each
 * setPasswordVisibilityToggleEnabled call.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;
import app.util.ViewTints;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.valritix.mbcphone.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Стилизованный фрейм для ввода
 */
public class StyledTextInputLayout extends TextInputLayout {

	/**
	 * Holds the styleable boolean at index 3, defaulting to true. False asks for the toggle
	 * background to be removed.
	 */
	private boolean shouldPasswordToggleRippleEnabled = true;
	/**
	 * True while the toggle may still have its ripple. It is cleared once the background has been
	 * removed and set again whenever the toggle is re-enabled or disabled.
	 */
	private boolean isPasswordToggleRippleEnabled = true;

	public StyledTextInputLayout(Context context) {
		super(context);
	}

	public StyledTextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public StyledTextInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledTextInputLayout);
		shouldPasswordToggleRippleEnabled = ta.getBoolean(3, true);

		final int colorAccentStyleAttr = ta.getResourceId(4, 0);
		final int colorAccentStyleOverlay = ta.getResourceId(0, 0);
		if (colorAccentStyleOverlay != 0) updateAccentColor(colorAccentStyleAttr, colorAccentStyleOverlay);

		final int colorIdleStyleAttr = ta.getResourceId(5, 0);
		final int colorIdleStyleOverlay = ta.getResourceId(1, 0);
		if (colorIdleStyleOverlay != 0) updateIdleColor(colorIdleStyleAttr, colorIdleStyleOverlay);

		final int colorPasswordToggleStyleAttr = ta.getResourceId(6, 0);
		final int colorPasswordToggleStyleOverlay = ta.getResourceId(2, 0);
		if (colorPasswordToggleStyleOverlay != 0) updatePasswordToggleColor(colorPasswordToggleStyleAttr, colorPasswordToggleStyleOverlay);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Убираем фон (ripple) у кнопки показа пароля, если он отключён в атрибутах
		if (!shouldPasswordToggleRippleEnabled && isPasswordToggleRippleEnabled) {
			// Cleared before the lookup, so a missing toggle is skipped and not searched for again
			// on later passes.
			isPasswordToggleRippleEnabled = false;
			View toggle = findViewById(com.valritix.mbcphone.siab.R.id.text_input_password_toggle);
			if (toggle != null) toggle.setBackground(null);
		}
	}

	@Override
	public void setPasswordVisibilityToggleEnabled(boolean enabled) {
		super.setPasswordVisibilityToggleEnabled(enabled);
		// Marks the toggle as possibly having its ripple again, so the next onMeasure clears it if
		// the styleable asked for that.
		isPasswordToggleRippleEnabled = true;
	}

	public void updateAccentColor(int colorAttr, int colorOverlay) {
		ViewTints.setFocusedColor(this, ThemeUtils.resolveThemeColor(getContext(), colorAttr, colorOverlay));
		// drawableStateChanged lets the layout re-evaluate its state-dependent colors right away
		// instead of waiting for the next state change.
		drawableStateChanged();
	}

	public void updateIdleColor(int colorAttr, int colorOverlay) {
		ViewTints.setHintColor(this, ThemeUtils.resolveThemeColor(getContext(), colorAttr, colorOverlay));
		drawableStateChanged();
	}

	public void updatePasswordToggleColor(int colorAttr, int colorOverlay) {
		int color = ThemeUtils.resolveThemeColor(getContext(), colorAttr, colorOverlay);
		// The toggle drawable is tinted in place. Without a toggle drawable, the resolved color is
		// discarded.
		if (getPasswordVisibilityToggleDrawable() != null) {
			BitmapUtils.tintDrawable(getPasswordVisibilityToggleDrawable(), color);
		}
	}

}
