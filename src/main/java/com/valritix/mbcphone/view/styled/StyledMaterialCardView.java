/*
 * Colors a Material card's background and stroke from XML color pairs. applyAttributes calls the
 * same two public setters that Java code can use to recolor the card later.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.valritix.mbcphone.R;
import com.google.android.material.card.MaterialCardView;

public class StyledMaterialCardView extends MaterialCardView {
    public StyledMaterialCardView(Context context) {
        super(context);
    }

    public StyledMaterialCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);

    }

    public StyledMaterialCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledMaterialCardView);

        int bgColor = ta.getResourceId(2, 0);
        int bgColorFallback = ta.getResourceId(0, 0);
        // Skipped when the fallback is missing, so the card keeps its own background color.
        if (bgColorFallback != 0) {
            setCardBackgroundColorRes(bgColor, bgColorFallback);
        }

        int strokeColor = ta.getResourceId(3, 0);
        int strokeColorFallback = ta.getResourceId(1, 0);
        if (strokeColorFallback != 0) {
            setStrokeColorRes(strokeColor, strokeColorFallback);
        }

        ta.recycle();
    }


    /**
     * Takes the same id pair as the XML attribute and resolves it to one color before handing it
     * to the card.
     */
    public void setCardBackgroundColorRes(int bgColor, int bgColorFallback) {
        setCardBackgroundColor(ThemeUtils.resolveThemeColor(getContext(), bgColor, bgColorFallback));
    }

    /**
     * Resolves the pair to a single color; the stroke width is not changed here.
     */
    public void setStrokeColorRes(int strokeColor, int strokeColorFallback) {
        setStrokeColor(ThemeUtils.resolveThemeColor(getContext(), strokeColor, strokeColorFallback));
    }

}
