/*
 * Styles a Material button from XML: a text color list for the normal and pressed states, a corner
 * radius, a stroke color, and for the text-button style a ripple derived from the text color. Each
 * value is applied only when its fallback id is set or a color list is produced.
 */
package com.valritix.mbcphone.view.styled;

import app.ui2.StyleCache;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.valritix.mbcphone.R;
import com.google.android.material.button.MaterialButton;

public class StyledMaterialButton extends MaterialButton {

    public StyledMaterialButton(Context context) {
        super(context);
    }

    public StyledMaterialButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledMaterialButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledMaterialButton);

        int textColor = ta.getResourceId(6, 0);
        int textColorFallback = ta.getResourceId(2, 0);
        int textColorPressed = ta.getResourceId(7, 0);
        int textColorPressedFallback = ta.getResourceId(3, 0);

        // A null list leaves the parent's text colors in place.
        ColorStateList colorStateList = ThemeUtils.createStateColorList(getContext(), textColor, textColorFallback, textColorPressed, textColorPressedFallback);

        if (colorStateList != null) {
            setTextColor(colorStateList);
        }

        int cornerRadius = ta.getResourceId(4, 0);
        int cornerRadiusFallback = ta.getResourceId(0, 0);
        if (cornerRadiusFallback != 0) {
            // The radius comes from StyleCache, using a string resolved from the primary id and
            // the fallback dimension id.
            setCornerRadius(StyleCache.getInstance().getDimension(getContext(), ThemeUtils.resolveString(getContext(), cornerRadius), cornerRadiusFallback));
        }


        int strokeColor = ta.getResourceId(5, 0);
        int strokeColorFallback = ta.getResourceId(1, 0);
        if (strokeColorFallback != 0) {
            setStrokeColor(ColorStateList.valueOf(ThemeUtils.resolveThemeColor(getContext(), strokeColor, strokeColorFallback)));
        }

        // Compares the style named in the XML with the text-button style; buttons with other
        // styles keep their ripple.
        if (attrs.getStyleAttribute() == com.valritix.mbcphone.siab.R.style.Widget_MaterialComponents_Button_TextButton) {
            // Must follow setTextColor so the ripple starts from the new default text color, with
            // its brightness adjusted by 0.2.
            setRippleColor(ColorStateList.valueOf(ThemeUtils.adjustColorBrightness(getTextColors().getDefaultColor(), 0.2f)));
        }

        ta.recycle();
    }
}
