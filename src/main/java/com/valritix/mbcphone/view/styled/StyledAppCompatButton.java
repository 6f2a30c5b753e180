/*
 * Extends AppCompatButton so that layout attributes pick its background color, state-based text
 * colors, four compound drawables and an optional background drawable with a tint list, each from
 * a palette id plus a fallback resource id. Styling runs once, in applyStyle, from the two
 * attribute-taking constructors. Later attributes win where they overlap: a background drawable
 * set from the attributes replaces the background color set earlier.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatButton;

import com.valritix.mbcphone.R;

public class StyledAppCompatButton extends AppCompatButton  {

    public StyledAppCompatButton(Context context) {
        super(context);
    }

    public StyledAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyle(attrs);
    }

    public StyledAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(attrs);
    }

    /**
     * Returns null when no default resource is given, so an absent side passes null to
     * setCompoundDrawablesWithIntrinsicBounds.
     */
    private Drawable loadDrawable(int paletteResId, int defaultResId) {
        if (defaultResId == 0) {
            return null;
        }
        return ThemeUtils.loadDrawable(getContext(), paletteResId, defaultResId);
    }

    private void applyStyle(AttributeSet attrs) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.StyledAppCompatButton);
        // Indices 10/0 are the palette and default background color; the background changes only
        // when the default is set.
        int backgroundColorPaletteId = typedArray.getResourceId(10, 0);
        int backgroundColorId = typedArray.getResourceId(0, 0);
        if (backgroundColorId != 0) {
            @ColorInt int backgroundColor = ThemeUtils.resolveThemeColor(
                    getContext(), backgroundColorPaletteId, backgroundColorId);
            setBackgroundColor(backgroundColor);
        }

        int selectedPaletteResId = typedArray.getResourceId(18, 0);
        int defaultSelectedResId = typedArray.getResourceId(8, 0);
        int focusedPaletteResId = typedArray.getResourceId(19, 0);
        int defaultFocusedResId = typedArray.getResourceId(9, 0);
        // Built from the selected pair 18/8 and the focused pair 9/19; the text color is replaced
        // only when ThemeUtils returns a list.
        ColorStateList colorStateList = ThemeUtils.createStateColorList(getContext(),
                selectedPaletteResId, defaultSelectedResId, focusedPaletteResId, defaultFocusedResId);
        if (colorStateList != null) {
            setTextColor(colorStateList);
        }

        // Pairs read here: 17/7 for the top drawable, 12/2 for the bottom, 13/3 for the left and
        // 14/4 for the right, each as palette id then default id.
        int drawableSelectedPaletteResId = typedArray.getResourceId(17, 0);
        int drawableSelectedDefResId = typedArray.getResourceId(7, 0);
        int drawablePressedPaletteResId = typedArray.getResourceId(12, 0);
        int drawablePressedDefResId = typedArray.getResourceId(2, 0);
        Drawable topCompoundDrawable = loadDrawable(drawableSelectedPaletteResId, drawableSelectedDefResId);
        Drawable bottomCompoundDrawable = loadDrawable(drawablePressedPaletteResId, drawablePressedDefResId);

        int drawableLeftPaletteResId = typedArray.getResourceId(13, 0);
        int drawableLeftDefResId = typedArray.getResourceId(3, 0);
        Drawable leftCompoundDrawable = loadDrawable(drawableLeftPaletteResId, drawableLeftDefResId);

        int drawableRightPaletteResId = typedArray.getResourceId(14, 0);
        int drawableRightDefResId = typedArray.getResourceId(4, 0);
        Drawable rightCompoundDrawable = loadDrawable(drawableRightPaletteResId, drawableRightDefResId);

        // Always called, so when no drawable attributes are set it replaces all four compound
        // drawables with null.
        setCompoundDrawablesWithIntrinsicBounds(leftCompoundDrawable, topCompoundDrawable,
                rightCompoundDrawable, bottomCompoundDrawable);

        int selectedColorPaletteId = typedArray.getResourceId(11, 0);
        int selectedColorDefResId = typedArray.getResourceId(1, 0);
        // Indices 11/1 give a background drawable. setBackground replaces the color set above, and
        // a null result clears the background and skips the tint.
        if (selectedColorDefResId != 0) {
            Drawable background = loadDrawable(selectedColorPaletteId, selectedColorDefResId);
            setBackground(background);

            if (background != null) {
                int selectedTintPaletteResId = typedArray.getResourceId(15, 0);
                int selectedTintDefResId = typedArray.getResourceId(5, 0);
                int imageTintPaletteResId = typedArray.getResourceId(16, 0);
                int imageTintDefResId = typedArray.getResourceId(6, 0);
                // The tint list comes from the pairs 15/5 and 16/6 and is applied only if
                // ThemeUtils returns one.
                ColorStateList backgroundTintList = ThemeUtils.createStateColorList(getContext(),
                        selectedTintPaletteResId, selectedTintDefResId, imageTintPaletteResId, imageTintDefResId);
                if (backgroundTintList != null) {
                    setBackgroundTintList(backgroundTintList);
                }
            }
        }
        typedArray.recycle();
    }

}
