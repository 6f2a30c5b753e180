/*
 * Colors a frame layout's background from an XML color pair. Every constructor that takes an
 * AttributeSet reads the pair after the parent has applied its own attributes, including the one
 * with a default style resource.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valritix.mbcphone.R;

public class StyledFrameLayout extends FrameLayout {

    public StyledFrameLayout(@NonNull Context context) {
        super(context);
    }

    public StyledFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public StyledFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledFrameLayout);

        int bgColor = ta.getResourceId(1, 0);
        int bgColorFallback = ta.getResourceId(0, 0);

        // Starts at 1 as the no-color marker and is replaced only when the fallback id is given.
        int argb = 1;
        if (bgColorFallback != 0) {
            argb = ThemeUtils.resolveThemeColor(getContext(), bgColor, bgColorFallback);
        }

        if (argb != 1) {
            // An existing background, such as one set through android:background, is mutated and
            // then tinted; otherwise the color becomes the whole background.
            if (getBackground() != null) {
                BitmapUtils.tintDrawable(getBackground().mutate(), argb);
            } else {
                setBackgroundColor(argb);
            }
        }

        ta.recycle();
    }
}
