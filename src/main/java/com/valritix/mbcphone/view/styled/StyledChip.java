/*
 * Applies themed colors from XML to a Material chip: the text color, the chip background with an
 * optional alpha, and the close icon tint. Each color is read as a pair of resource ids and is
 * applied only when its fallback id is set.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valritix.mbcphone.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public class StyledChip extends Chip {
    public StyledChip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledChip(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledChip);

        int color = ta.getResourceId(6, 0);
        int colorFallback = ta.getResourceId(3, 0);
        if (colorFallback != 0) {
            setTextColor(ThemeUtils.resolveThemeColor(getContext(), color, colorFallback));
        }

        color = ta.getResourceId(4, 0);
        colorFallback = ta.getResourceId(1, 0);
        // The background changes only when the chip's drawable is a ChipDrawable, because the
        // color is set through that drawable.
        if (colorFallback != 0 && getChipDrawable() instanceof ChipDrawable) {
            // A missing alpha attribute reads as 1.
            float alpha = ta.getFloat(0, 1);
            int argb = ThemeUtils.resolveThemeColor(getContext(), color, colorFallback);
            argb = ThemeUtils.withAlpha(argb, alpha);
            ((ChipDrawable) getChipDrawable()).setChipBackgroundColor(ColorStateList.valueOf(argb));
        }

        // The color variables are reused for the close icon pair after the background has used
        // them.
        color = ta.getResourceId(5, 0);
        colorFallback = ta.getResourceId(2, 0);
        if (colorFallback != 0) {
            setCloseIconTint(ColorStateList.valueOf(ThemeUtils.resolveThemeColor(getContext(), color, colorFallback)));
        }


        ta.recycle();
    }
}
