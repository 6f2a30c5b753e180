/*
 * Sets an image button's drawable from an XML pair of drawable ids and can tint it with a color
 * pair. The tint is read only when a drawable was loaded, so a tint given on its own has no
 * effect.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.valritix.mbcphone.R;

public class StyledImageButton extends AppCompatImageButton {


    public StyledImageButton(Context context) {
        super(context);
    }

    public StyledImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledImageButton);

        int drawableId = ta.getResourceId(4, 0);
        int drawableIdFallback = ta.getResourceId(1, 0);

        // Without the drawable fallback, the button keeps any image set by the parent's
        // attributes.
        if (drawableIdFallback != 0) {
            Drawable drawable = ThemeUtils.loadDrawable(getContext(), drawableId, drawableIdFallback);

            // The tint below is applied to this same drawable object after it is handed to the
            // button.
            setImageDrawable(drawable);

            int tint = ta.getResourceId(3, 0);
            int tintFallback = ta.getResourceId(0, 0);

            if (tintFallback != 0) {
                BitmapUtils.tintDrawable(drawable, ThemeUtils.resolveThemeColor(getContext(), tint, tintFallback));
            }
        }

        ta.recycle();
    }
}
