/*
 * Toolbar whose background and title text colours can come from theme attributes named in layout
 * XML. The two constructors that take attributes read the StyledToolbar styleable. For each pair
 * whose theme entry is set, they pass the pair to ThemeUtils.resolveThemeColor. The context-only
 * constructor applies nothing.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.R;

public class StyledToolbar extends Toolbar {

    public StyledToolbar(@NonNull Context context) {
        super(context);
    }

    public StyledToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyStyle(attrs);
    }

    public StyledToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(attrs);
    }

    private void applyStyle(@Nullable AttributeSet attrs) {
        Context context = getContext();

        // Indices 0 and 2 are the background pair, and 1 and 3 are the title pair. A missing entry
        // reads as 0, and a zero theme entry leaves that colour as Toolbar set it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StyledToolbar);

        int defaultBgAttr = ta.getResourceId(2, 0);
        int themeBgAttr = ta.getResourceId(0, 0);

        if (themeBgAttr != 0) {
            setBackgroundColor(ThemeUtils.resolveThemeColor(context, defaultBgAttr, themeBgAttr));
        }

        int defaultFgAttr = ta.getResourceId(3, 0);
        int themeFgAttr = ta.getResourceId(1, 0);

        if (themeFgAttr != 0) {
            setTitleTextColor(ThemeUtils.resolveThemeColor(context, defaultFgAttr, themeFgAttr));
        }

        ta.recycle();
    }

}
