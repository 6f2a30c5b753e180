/*
 * Loads an image view's drawable from an XML drawable pair and can tint it with a color pair. A
 * tint is applied only together with a drawable loaded here.
 */
package com.valritix.mbcphone.view.styled;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.valritix.mbcphone.R;

public class StyledImageView extends AppCompatImageView {

    public StyledImageView(Context context) {
        super(context);
    }

    public StyledImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledImageView);

        int drawableId = ta.getResourceId(3, 0);
        int drawableIdFallback = ta.getResourceId(1, 0);

        // If the fallback id is missing, nothing is loaded and the view keeps any image set by the
        // parent's attributes.
        if (drawableIdFallback != 0) {
            Drawable drawable = ThemeUtils.loadDrawable(getContext(), drawableId, drawableIdFallback);

            setImageDrawable(drawable);

            int tint = ta.getResourceId(2, 0);
            int tintFallback = ta.getResourceId(0, 0);

            if (tintFallback != 0) {
                // Applied to the drawable object that was already handed to setImageDrawable.
                BitmapUtils.tintDrawable(drawable, ThemeUtils.resolveThemeColor(getContext(), tint, tintFallback));
            }
        }

        ta.recycle();
    }
}
