/*
 * Extends AppCompatTextView so that layout attributes drive its text and link colors, background
 * color, four compound drawables with a shared tint, and an optional background drawable with its
 * own tint. Palette ids and fallback resource ids are read as pairs from a single TypedArray in
 * applyStyle, which both attribute-taking constructors call. The later background drawable
 * overrides the earlier background color. Three public apply methods let callers recolor the view
 * after inflation using the same palette and default resource pairs.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.valritix.mbcphone.R;

public class StyledAppCompatTextView extends AppCompatTextView {

    public StyledAppCompatTextView(Context context) {
        super(context);
    }

    public StyledAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyle(attrs);
    }

    public StyledAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(attrs);
    }

    /**
     * Gives null for an unset default resource, so missing sides stay empty in the compound
     * drawable call.
     */
    private Drawable loadDrawable(int paletteResId, int defaultResId) {
        if (defaultResId == 0) {
            return null;
        }
        return ThemeUtils.loadDrawable(getContext(), paletteResId, defaultResId);
    }

    private void applyStyle(AttributeSet attrs) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.StyledAppCompatTextView);
        // Text colors use the selected pair 19/8 and the focused pair 20/9.
        int selectedPaletteResId = typedArray.getResourceId(19, 0);
        int defaultSelectedResId = typedArray.getResourceId(8, 0);
        int focusedPaletteResId = typedArray.getResourceId(20, 0);
        int defaultFocusedResId = typedArray.getResourceId(9, 0);
        applyTextColor(selectedPaletteResId, defaultSelectedResId, focusedPaletteResId, defaultFocusedResId);

        // The link color is set only when index 10 is present. It reuses the focused pair 20/9
        // read above as its second pair.
        int linkPaletteResId = typedArray.getResourceId(21, 0);
        int defaultLinkResId = typedArray.getResourceId(10, 0);
        if (defaultLinkResId != 0) {
            applyLinkTextColor(linkPaletteResId, defaultLinkResId, focusedPaletteResId, defaultFocusedResId);
        }

        // Indices 11/0 give a plain background color.
        int backgroundPaletteResId = typedArray.getResourceId(11, 0);
        int backgroundDefResId = typedArray.getResourceId(0, 0);
        if (backgroundDefResId != 0) {
            applyBackgroundColor(backgroundPaletteResId, backgroundDefResId);
        }

        // Pairs read here: 18/7 for the top drawable, 14/3 for the bottom, 15/4 for the left and
        // 16/5 for the right.
        int drawableSelectedPaletteResId = typedArray.getResourceId(18, 0);
        int drawableSelectedDefResId = typedArray.getResourceId(7, 0);
        int drawablePressedPaletteResId = typedArray.getResourceId(14, 0);
        int drawablePressedDefResId = typedArray.getResourceId(3, 0);
        Drawable topCompoundDrawable = loadDrawable(drawableSelectedPaletteResId, drawableSelectedDefResId);
        Drawable bottomCompoundDrawable = loadDrawable(drawablePressedPaletteResId, drawablePressedDefResId);

        int drawableLeftPaletteResId = typedArray.getResourceId(15, 0);
        int drawableLeftDefResId = typedArray.getResourceId(4, 0);
        Drawable leftCompoundDrawable = loadDrawable(drawableLeftPaletteResId, drawableLeftDefResId);

        int drawableRightPaletteResId = typedArray.getResourceId(16, 0);
        int drawableRightDefResId = typedArray.getResourceId(5, 0);
        Drawable rightCompoundDrawable = loadDrawable(drawableRightPaletteResId, drawableRightDefResId);

        // Runs even when every drawable is null, clearing any compound drawables set by the base
        // attributes.
        setCompoundDrawablesWithIntrinsicBounds(leftCompoundDrawable, topCompoundDrawable,
                rightCompoundDrawable, bottomCompoundDrawable);

        // Indices 13/2 give one color that is applied to each non-null compound drawable.
        // getCompoundDrawables returns them in left, top, right, bottom order.
        int drawableTintPaletteResId = typedArray.getResourceId(13, 0);
        int drawableTintDefResId = typedArray.getResourceId(2, 0);
        if (drawableTintDefResId != 0) {
            @ColorInt int color = ThemeUtils.resolveThemeColor(getContext(),
                    drawableTintPaletteResId, drawableTintDefResId);
            for (Drawable d : getCompoundDrawables()) {
                if (d != null) {
                    BitmapUtils.tintDrawable(d, color);
                }
            }
        }

        // Indices 12/1 give a background drawable. setBackground replaces the background color
        // from index 0, and a null drawable clears the background.
        int backgroundSelectedColorPaletteId = typedArray.getResourceId(12, 0);
        int backgroundSelectedColorDefResId = typedArray.getResourceId(1, 0);
        if (backgroundSelectedColorDefResId != 0) {
            Drawable background = loadDrawable(backgroundSelectedColorPaletteId, backgroundSelectedColorDefResId);
            setBackground(background);

            if (background != null) {
                // Indices 17/6 give a single tint color applied to the drawable itself through
                // BitmapUtils rather than as a view tint list.
                int backgroundTintPaletteId = typedArray.getResourceId(17, 0);
                int backgroundtTintDefResId = typedArray.getResourceId(6, 0);
                if (backgroundtTintDefResId != 0) {
                    @ColorInt int backgroundTintColor = ThemeUtils.resolveThemeColor(getContext(),
                            backgroundTintPaletteId, backgroundtTintDefResId);
                    BitmapUtils.tintDrawable(background, backgroundTintColor);
                }
            }
        }

        typedArray.recycle();
    }

    /**
     * Resolves one color from the palette and default ids and sets it as a solid background,
     * replacing any background drawable.
     */
    public void applyBackgroundColor(int paletteResId, int defaultResId) {
        @ColorInt int backgroundColor = ThemeUtils.resolveThemeColor(
                getContext(), paletteResId, defaultResId);
        setBackgroundColor(backgroundColor);
    }

    /**
     * Leaves the link color unchanged when ThemeUtils.createStateColorList returns null.
     */
    public void applyLinkTextColor(int selectedPaletteResId, int defaultSelectedResId,
            int focusedPaletteResId, int defaultFocusedResId) {
        ColorStateList colorStateList = ThemeUtils.createStateColorList(getContext(),
                selectedPaletteResId, defaultSelectedResId, focusedPaletteResId, defaultFocusedResId);
        if (colorStateList != null) {
            setLinkTextColor(colorStateList);
        }
    }

    /**
     * Same rule as the link color: the text color changes only when a list is returned.
     */
    public void applyTextColor(int selectedPaletteResId, int defaultSelectedResId,
            int focusedPaletteResId, int defaultFocusedResId) {
        ColorStateList colorStateList = ThemeUtils.createStateColorList(getContext(),
                selectedPaletteResId, defaultSelectedResId, focusedPaletteResId, defaultFocusedResId);
        if (colorStateList != null) {
            setTextColor(colorStateList);
        }
    }

}
