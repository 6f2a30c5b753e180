/*
 * Extends the Material bottom navigation view so that layout attributes set its background color
 * and a three-state item icon tint, each color resolved from a palette id plus a default resource.
 * applyStyle runs after the super constructor in both constructors. The two public apply methods
 * can recolor the view later.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.valritix.mbcphone.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class StyledBottomNavigationView extends BottomNavigationView {

    public StyledBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyle(attrs);
    }

    public StyledBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(attrs);
    }

    /**
     * Index 0 is the background default and index 4 its palette.
     */
    private void applyStyle(AttributeSet attrs) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.StyledBottomNavigationView);
        int backgroundPalette = typedArray.getResourceId(4, 0);
        int backgroundDef = typedArray.getResourceId(0, 0);

        if (backgroundDef != 0) {
            applyBackgroundColor(backgroundPalette, backgroundDef);
        }

        // The icon tint needs three defaults: index 1 for the checked color, 3 for unchecked and 2
        // for disabled. Their palettes are indices 5, 7 and 6. If any default is 0, the tint list
        // is not replaced at all.
        int paletteResId = typedArray.getResourceId(5, 0);
        int colorCheckedDef = typedArray.getResourceId(1, 0);
        int colorUncheckedPalette = typedArray.getResourceId(7, 0);
        int colorUncheckedDef = typedArray.getResourceId(3, 0);
        int colorDisabledPalette = typedArray.getResourceId(6, 0);
        int colorDisabledDef = typedArray.getResourceId(2, 0);

        if (colorCheckedDef != 0 && colorUncheckedDef != 0 && colorDisabledDef != 0) {
            applyItemIconTint(paletteResId, colorCheckedDef, colorUncheckedPalette,
                    colorUncheckedDef, colorDisabledPalette, colorDisabledDef);
        }

        typedArray.recycle();
    }

    public void applyBackgroundColor(int paletteResId, int defaultResId) {
        @ColorInt int backgroundColor = ThemeUtils.resolveThemeColor(
                getContext(), paletteResId, defaultResId);
        setBackgroundColor(backgroundColor);
    }

    /**
     * The lookup takes the first matching spec. A checked, enabled item gets the first color, an
     * unchecked, enabled item gets the color from the focusedPaletteResId pair, and any disabled
     * item gets the third color, because both earlier specs need state_enabled. For example, a
     * disabled checked item matches only the third spec.
     */
    public void applyItemIconTint(int selectedPaletteResId, int defaultSelectedResId,
            int focusedPaletteResId, int defaultFocusedResId,
                    int disabledOrFocusedPaletteResId, int disabledOrFocusedDefaultResId) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked, android.R.attr.state_enabled },
                new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled },
                new int[]{-android.R.attr.state_enabled}
        };
        int[] colors = new int[]{
                ThemeUtils.resolveThemeColor(getContext(), selectedPaletteResId, defaultSelectedResId),
                ThemeUtils.resolveThemeColor(getContext(), focusedPaletteResId, defaultFocusedResId),
                ThemeUtils.resolveThemeColor(getContext(), disabledOrFocusedPaletteResId, disabledOrFocusedDefaultResId)
        };
        setItemIconTintList(new ColorStateList(states, colors));
    }

}
