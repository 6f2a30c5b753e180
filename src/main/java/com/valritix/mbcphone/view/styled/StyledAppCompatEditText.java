/*
 * Extends the AppCompat edit text so that layout attributes give it a theme-resolved text color
 * and a background tint that differs when focused, also tinting the cursor. Both attribute-taking
 * constructors run applyStyle, which reads the attribute pairs and hands the tint ids to
 * applyBackgroundTint.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;
import app.util.ViewTints;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatEditText;

import com.valritix.mbcphone.R;

public class StyledAppCompatEditText extends AppCompatEditText {

    /**
     * Creating the field from code alone leaves the default appearance.
     */
    public StyledAppCompatEditText(Context context) {
        super(context);
    }

    public StyledAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyle(attrs);
    }

    public StyledAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(attrs);
    }

    private void applyStyle(AttributeSet attrs) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.StyledAppCompatEditText);
        // Index 2 is the text color's default resource and index 5 its palette id; the color is
        // set only when index 2 is set.
        int textColorPaletteId = typedArray.getResourceId(5, 0);
        int textColorDefId = typedArray.getResourceId(2, 0);
        if (textColorDefId != 0) {
            setTextColor(ThemeUtils.resolveThemeColor(getContext(), textColorPaletteId, textColorDefId));
        }

        // The unfocused tint comes from the pair 0/3 and the focused tint from 1/4, each as a
        // default resource then a palette id.
        int defaultBgTintColorId = typedArray.getResourceId(0, 0);
        int bgTintColorPaletteId = typedArray.getResourceId(3, 0);
        int defaultBgTintFocusColorId = typedArray.getResourceId(1, 0);
        int bgTintFocusColorPaletteId = typedArray.getResourceId(4, 0);
        applyBackgroundTint(bgTintFocusColorPaletteId, defaultBgTintFocusColorId, bgTintColorPaletteId, defaultBgTintColorId);

        typedArray.recycle();
    }

    /**
     * Chooses among three layouts of the tint list. If both default ids are set: [focused →
     * focused color, unfocused → default color], and the cursor gets the focused color. If only
     * the focused id is set, there is one focused entry and a cursor tint. If only the unfocused
     * id is set, there is one unfocused entry and the cursor is left as it is. If neither is set,
     * the background tint is not touched. It calls setBackgroundTintList, not the support variant.
     */
    private void applyBackgroundTint(int focusedColorPaletteId, int defaultFocusedColorId, int colorPaletteId, int defaultColorId) {
        int[][] states = null;
        int[] colors = null;
        if (defaultColorId != 0 && defaultFocusedColorId != 0) {
            states = new int[][]{new int[]{android.R.attr.state_focused}, new int[]{-android.R.attr.state_focused}, };
            @ColorInt int focusedColor = ThemeUtils.resolveThemeColor(getContext(), focusedColorPaletteId, defaultFocusedColorId);
            @ColorInt int defaultColor = ThemeUtils.resolveThemeColor(getContext(), colorPaletteId, defaultColorId);
            colors = new int[]{focusedColor, defaultColor};
            ViewTints.setCursorTint(this, focusedColor);
        } else if (defaultFocusedColorId != 0) {
            states = new int[][]{new int[]{android.R.attr.state_focused}, };
            @ColorInt int color = ThemeUtils.resolveThemeColor(getContext(), focusedColorPaletteId, defaultFocusedColorId);
            colors = new int[]{color};
            ViewTints.setCursorTint(this, color);
        } else if (defaultColorId != 0) {
            states = new int[][]{new int[]{-android.R.attr.state_focused}, };
            @ColorInt int color = ThemeUtils.resolveThemeColor(getContext(), colorPaletteId, defaultColorId);
            colors = new int[]{color};
        }
        if (states != null) {
            setBackgroundTintList(new ColorStateList(states, colors));
        }
    }

}
