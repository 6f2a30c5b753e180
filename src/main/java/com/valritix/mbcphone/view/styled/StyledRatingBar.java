/*
 * Tints a rating bar from two XML color pairs, one for the filled progress and one for the
 * background track. Each pair is applied only when its fallback id is set.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.valritix.mbcphone.R;

public class StyledRatingBar extends AppCompatRatingBar {
    public StyledRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledRatingBar);

        int color = ta.getResourceId(3, 0);
        int colorFallback = ta.getResourceId(1, 0);
        // argb is shared by both tints, and each assignment comes right before its use.
        int argb;
        if (colorFallback != 0) {
            argb = ThemeUtils.resolveThemeColor(getContext(), color, colorFallback);
            setProgressTintList(ColorStateList.valueOf(argb));
        }

        color = ta.getResourceId(2, 0);
        colorFallback = ta.getResourceId(0, 0);
        if (colorFallback != 0) {
            argb = ThemeUtils.resolveThemeColor(getContext(), color, colorFallback);
            // Colors the track behind the filled stars, separately from the progress tint above.
            setProgressBackgroundTintList(ColorStateList.valueOf(argb));
        }

        ta.recycle();
    }

}
