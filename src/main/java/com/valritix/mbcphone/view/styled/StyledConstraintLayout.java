/*
 * Colors a constraint layout's background from an XML color pair when a constructor receives
 * attributes. The constructor without attributes leaves the background untouched.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valritix.mbcphone.R;

public class StyledConstraintLayout extends ConstraintLayout {
    public StyledConstraintLayout(@NonNull Context context) {
        super(context);
    }

    public StyledConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledConstraintLayout);

        int bgColor = ta.getResourceId(1, 0);
        int bgColorFallback = ta.getResourceId(0, 0);

        // 1 serves as the marker for no resolved color, and only a different value is applied.
        int argb = 1;
        if (bgColorFallback != 0) {
            argb = ThemeUtils.resolveThemeColor(getContext(), bgColor, bgColorFallback);
        }

        if (argb != 1) {
            // mutate gives this view its own drawable state, so the tint does not reach other
            // views loaded from the same resource. Without a background, the color is set as a
            // plain one.
            if (getBackground() != null) {
                BitmapUtils.tintDrawable(getBackground().mutate(), argb);
            } else {
                setBackgroundColor(argb);
            }
        }

        ta.recycle();
    }
}
