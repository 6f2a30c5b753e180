/*
 * Styles a SearchView from theme references in the StyledSearchView styleable. There are three
 * groups: a background color, one text color shared by the query field's text and cursor, and one
 * icon color for the search button and the magnifier icon. Each group is applied only when its
 * overlay reference is nonzero. Child views are looked up by id and skipped if absent.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;
import app.util.ViewTints;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.valritix.mbcphone.R;

public class StyledSearchView extends SearchView {

	public StyledSearchView(Context context) {
		super(context);
	}

	public StyledSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(attrs);
	}

	public StyledSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle(attrs);
	}

	private void applyStyle(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledSearchView);
		int backgroundStyleAttr = ta.getResourceId(3, 0);
		int backgroundColorStyleOverlay = ta.getResourceId(0, 0);
		if (backgroundColorStyleOverlay != 0) {
			setBackgroundColor(ThemeUtils.resolveThemeColor(getContext(), backgroundStyleAttr, backgroundColorStyleOverlay));
		}
		int textColorStyleAttr = ta.getResourceId(5, 0);
        int textColorStyleOverlay = ta.getResourceId(2, 0);
        if (textColorStyleOverlay != 0) {
			// The query field is one of the SearchView's own children. It already exists because
			// super() has run before applyStyle.
			EditText inputEditText = findViewById(androidx.biometric.R.id.search_src_text);
			if (inputEditText != null) {
				int color = ThemeUtils.resolveThemeColor(getContext(), textColorStyleAttr, textColorStyleOverlay);
				inputEditText.setTextColor(color);
				ViewTints.setCursorTint(inputEditText, color);
			}
		}

		int iconsStyleAttr = ta.getResourceId(4, 0);
		int iconsStyleOverlay = ta.getResourceId(1, 0);
		if (iconsStyleOverlay != 0) {
			// Resolved once and reused for both icons, so both get the same color.
			int color = ThemeUtils.resolveThemeColor(getContext(), iconsStyleAttr, iconsStyleOverlay);
			final ImageView searchButton = findViewById(androidx.biometric.R.id.search_button);
			if (searchButton != null && searchButton.getDrawable() != null) {
				// The icon is mutated before tinting so that other users of the drawable are not
				// recolored. It is then set back on the ImageView.
				Drawable icon = searchButton.getDrawable().mutate();
				BitmapUtils.tintDrawable(icon, color);
				searchButton.setImageDrawable(icon);
			}
			final ImageView searchIcon = findViewById(androidx.biometric.R.id.search_mag_icon);
			if (searchIcon != null && searchIcon.getDrawable() != null) {
				Drawable icon = searchIcon.getDrawable().mutate();
				BitmapUtils.tintDrawable(icon, color);
				searchIcon.setImageDrawable(icon);
			}
		}
		ta.recycle();
	}

}
