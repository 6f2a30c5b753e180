/*
 * Gives a linear layout a themed background color from an XML color pair, read in each constructor
 * that has attributes. An existing background is tinted, and a missing one is replaced by the
 * plain color.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valritix.mbcphone.R;

public class StyledLinearLayout extends LinearLayout {
    public StyledLinearLayout(Context context) {
        super(context);
    }

    public StyledLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public StyledLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledLinearLayout);

        int bgColor = ta.getResourceId(1, 0);
        int bgColorFallback = ta.getResourceId(0, 0);

        // 1 is the marker for no resolved color; the color is applied only when the fallback id
        // changed it.
        int argb = 1;
        if (bgColorFallback != 0) {
            argb = ThemeUtils.resolveThemeColor(getContext(), bgColor, bgColorFallback);
        }

        if (argb != 1) {
            // mutate keeps the tint on this view's own copy of the drawable state instead of one
            // shared with other views using the same resource.
            if (getBackground() != null) {
                BitmapUtils.tintDrawable(getBackground().mutate(), argb);
            } else {
                setBackgroundColor(argb);
            }
        }

        ta.recycle();
    }
}
