/*
 * Extends the AppCompat checked text view so that layout attributes set its text color and a check
 * mark that appears only in the checked state. When the attributes name a check mark, applyStyle,
 * run from the attribute-taking constructors, wraps that drawable in a StateListDrawable with a
 * transparent drawable for the other states.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.valritix.mbcphone.R;

public class StyledAppCompatCheckedTextView extends AppCompatCheckedTextView {

    public StyledAppCompatCheckedTextView(Context context) {
        super(context);
    }

    public StyledAppCompatCheckedTextView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyle(attrs);
    }

    public StyledAppCompatCheckedTextView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(attrs);
    }

    private void applyStyle(AttributeSet attrs) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.StyledAppCompatCheckedTextView);
        // Index 1 is the text color resource and index 3 its palette id; nothing changes when
        // index 1 is unset.
        int textColorPaletteId = typedArray.getResourceId(3, 0);
        int textColorId = typedArray.getResourceId(1, 0);
        if (textColorId != 0) {
            @ColorInt int color = ThemeUtils.resolveThemeColor(getContext(), textColorPaletteId, textColorId);
            setTextColor(color);
        }

        // Indices 0/2 give the check mark drawable; the state list is built only when index 0 is
        // set.
        int checkMarkPaletteId = typedArray.getResourceId(2, 0);
        int checkedMarkDefId = typedArray.getResourceId(0, 0);
        if (checkedMarkDefId != 0) {
            Drawable checkedItemMark = ThemeUtils.loadDrawable(getContext(), checkMarkPaletteId, checkedMarkDefId);

            // Resolves the platform transparent color with palette id 0 and uses it for the
            // unchecked and stateNotNeeded entries. The check mark area then stays empty rather
            // than showing the theme's own mark.
            Drawable bgTransparentDrawable = new ColorDrawable(
                    ThemeUtils.resolveThemeColor(getContext(), 0, android.R.color.transparent)
            );
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedItemMark);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, bgTransparentDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.stateNotNeeded}, bgTransparentDrawable);

            setCheckMarkDrawable(stateListDrawable);
        }

        typedArray.recycle();
    }

}
