/*
 * Tints a progress bar's indeterminate drawable from an XML color pair; the determinate progress
 * drawable is left alone.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.valritix.mbcphone.R;

public class StyledProgressBar extends ProgressBar {

    public StyledProgressBar(Context context) {
        super(context);
    }

    public StyledProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public StyledProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledProgressBar);

        int tintColor = ta.getResourceId(1, 0);
        int tintColorFallback = ta.getResourceId(0, 0);
        // Without the fallback id, the drawable keeps its own colors.
        if (tintColorFallback != 0) {
            int tintARGB = ThemeUtils.resolveThemeColor(getContext(), tintColor, tintColorFallback);
            // SRC_IN keeps the drawable's shape and alpha and replaces its colors with the tint.
            getIndeterminateDrawable().setColorFilter(tintARGB, PorterDuff.Mode.SRC_IN);
        }

        ta.recycle();
    }
}
