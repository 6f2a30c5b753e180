/*
 * Extends the Material text field with theme-resolved text, background-tint, cursor and
 * compound-drawable colors read from the StyledTextInputEditText styleable. On API 21 only, the
 * view keeps its own copy of the padding: storePadding records every value passed to setPadding or
 * read after construction, the padding getters return that copy, and onMeasure pushes it back into
 * the view before each measure pass. On Meizu devices below API 28, getHint reads TextView's
 * private hint field by reflection and falls back to the normal getter if that fails.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;
import app.util.ViewTints;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.valritix.mbcphone.R;
import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

/**
 * Стилизованная поддержка общей конфигурации цветов
 */
public class StyledTextInputEditText extends TextInputEditText {

	public StyledTextInputEditText(Context context) {
		super(context);
		// The super getters read the padding the view actually has. The overridden ones would
		// return the stored copy that is being filled here.
		storePadding(super.getPaddingLeft(), super.getPaddingTop(), super.getPaddingRight(), super.getPaddingBottom());
	}

	public StyledTextInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(attrs);
	}

	public StyledTextInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle(attrs);
	}

	private void applyStyle(AttributeSet attrs) {
		final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledTextInputEditText);
		final int colorAccentStyleAttr = ta.getResourceId(7, 0);
		final int colorAccentStyleOverlay = ta.getResourceId(3, 0);
		if (colorAccentStyleOverlay != 0) setTextColorFromAttr(colorAccentStyleAttr, colorAccentStyleOverlay);

		// The arguments are, in order, focused attribute, focused overlay, idle attribute and idle
		// overlay, matching setBackgroundTints, which handles zero overlays.
		setBackgroundTints(ta.getResourceId(4, 0),
				ta.getResourceId(0, 0),
				ta.getResourceId(6, 0),
				ta.getResourceId(2, 0));

		final int drawableTintStyleAttr = ta.getResourceId(5, 0);
		final int drawableTintStyleOverlay = ta.getResourceId(1, 0);
		if (drawableTintStyleOverlay != 0) setCompoundDrawableTint(drawableTintStyleAttr, drawableTintStyleOverlay);

		ta.recycle();
		// Padding is recorded after styling, so it reflects whatever the base class and the
		// attributes set during construction.
		storePadding(super.getPaddingLeft(), super.getPaddingTop(), super.getPaddingRight(), super.getPaddingBottom());
	}

	/**
	 * Stored padding, written and read only on API 21. The fields have no initializer, so values
	 * stored by setPadding calls made inside the super constructor are not reset afterwards.
	 */
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;

	private void storePadding(int left, int top, int right, int bottom) {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
			paddingLeft = left; paddingTop = top; paddingRight = right; paddingBottom = bottom;
		}
	}

	/**
	 * Builds a focus-based background tint from up to two colors. With both overlays, the focused
	 * state maps to the focused color and any other state to the idle one. With one overlay, only
	 * that state gets a color. With neither, nothing changes. The cursor takes the focused color
	 * whenever one is given and is left alone in the idle-only case.
	 */
	public void setBackgroundTints(int colorFocusedAttr, int colorFocusedOverlay, int colorIdleAttr, int colorIdleOverlay) {
		int[][] states = null; int[] ids = null;
		if (colorIdleOverlay != 0 && colorFocusedOverlay != 0) {
			states = new int[][]{
					{android.R.attr.state_focused},
					{-android.R.attr.state_focused},
			};
			int colorCommon = ThemeUtils.resolveThemeColor(getContext(), colorFocusedAttr, colorFocusedOverlay);
			ids = new int[]{
					colorCommon,
					ThemeUtils.resolveThemeColor(getContext(), colorIdleAttr, colorIdleOverlay),
			};
			ViewTints.setCursorTint(this, colorCommon);
		} else if (colorFocusedOverlay != 0) {
			states = new int[][]{
					{android.R.attr.state_focused},
			};
			int colorCommon = ThemeUtils.resolveThemeColor(getContext(), colorFocusedAttr, colorFocusedOverlay);
			ids = new int[]{
					colorCommon,
			};
			ViewTints.setCursorTint(this, colorCommon);
		} else if (colorIdleOverlay != 0) {
			states = new int[][]{
					{-android.R.attr.state_focused},
			};
			ids = new int[]{
					ThemeUtils.resolveThemeColor(getContext(), colorIdleAttr, colorIdleOverlay),
			};
		}
		if (states != null) {
			setSupportBackgroundTintList(new ColorStateList(states, ids));
		}
	}

	/**
	 * Изменить цвет иконок
	 * @param colorAttr Атрибут цвета
	 * @param colorOverlay Модификация цвета
	 */
	public void setCompoundDrawableTint(int colorAttr, int colorOverlay) {
		int color = ThemeUtils.resolveThemeColor(getContext(), colorAttr, colorOverlay);
		// Both the absolute and the relative sets are tinted, so drawables set either way are
		// covered. A drawable present in both is tinted twice with the same color.
		tintCompoundDrawables(getCompoundDrawables(), color);
		tintCompoundDrawables(getCompoundDrawablesRelative(), color);
	}

	private void tintCompoundDrawables(final Drawable[] drawables, @ColorInt int tintColor) {
		if (drawables == null) return;
		for(final Drawable drawable : drawables) {
			if (drawable != null) {
				BitmapUtils.tintDrawable(drawable, tintColor);
			}
		}
	}

	/**
	 * Установка цвета текста
	 * @param colorAttr Атрибут цвета
	 * @param colorOverlay Модификация цвета
	 */
	public void setTextColorFromAttr(int colorAttr, int colorOverlay) {
		setTextColor(ThemeUtils.resolveThemeColor(getContext(), colorAttr, colorOverlay));
	}

	@Override
	public CharSequence getHint() {
		// Reflection is limited to this manufacturer and API range. Any exception, such as a
		// missing field, falls back to the ordinary getter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
			try {
				Field hintField = TextView.class.getDeclaredField("mHint");
				hintField.setAccessible(true);
				return (CharSequence) hintField.get(this);
			} catch (Exception ex) {
				return super.getHint();
			}
		}
		return super.getHint();
	}

	@Override
	public int getPaddingBottom() {
		return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) ? paddingBottom : super.getPaddingBottom();
	}

	@Override
	public int getPaddingLeft() {
		return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) ? paddingLeft : super.getPaddingLeft();
	}

	@Override
	public int getPaddingRight() {
		return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) ? paddingRight : super.getPaddingRight();
	}

	@Override
	public int getPaddingTop() {
		return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) ? paddingTop : super.getPaddingTop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Re-applies the stored padding before measuring so that, on API 21, the measure pass uses
		// the recorded values. On other versions this does nothing.
		applyFixedPadding();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Recorded first so the stored copy stays in step with every explicit padding change.
		storePadding(left, top, right, bottom);
		super.setPadding(left, top, right, bottom);
	}

	private void applyFixedPadding() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
			// super.setPadding bypasses the override, so re-applying does not store the values
			// again.
			super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

}
