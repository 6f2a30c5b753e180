/*
 * Plain View whose background colour can be taken from theme attributes given in layout XML. Each
 * constructor that receives attributes reads the StyledView styleable after the superclass has set
 * up the view. The resolved colour therefore replaces any background the superclass applied.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valritix.mbcphone.R;

public class StyledView extends View {

    public StyledView(@NonNull Context context) {
        super(context);
    }

    public StyledView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyStyle(attrs);
    }

    public StyledView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(attrs);
    }

    public StyledView(@NonNull Context context, @Nullable AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyStyle(attrs);
    }

    private void applyStyle(@Nullable AttributeSet attrs) {
        Context context = getContext();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StyledView);

        // Index 1 is passed as the default and index 0 as the theme attribute. When index 0 is
        // absent, getResourceId returns 0 and the background is left alone.
        int defaultBgAttr = ta.getResourceId(1, 0);
        int themeBgAttr = ta.getResourceId(0, 0);

        if (themeBgAttr != 0) {
            setBackgroundColor(ThemeUtils.resolveThemeColor(context, defaultBgAttr, themeBgAttr));
        }

        ta.recycle();
    }

}
