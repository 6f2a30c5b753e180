/*
 * Draws a button with a diagonal gradient under a ripple and swaps between enabled and disabled
 * gradient colors as the enabled state changes. applyAttributes reads the text colors, both
 * gradients and a corner radius, builds the background, and then sets the colors for the current
 * state. updateBackground builds the ripple and gradient from enabledColors, and
 * setBackgroundByState afterwards only recolors that gradient in place, so it needs that
 * RippleDrawable background to exist first. setEnabled and both gradient setters go through
 * setBackgroundByState.
 */
package com.valritix.mbcphone.view.styled;

import app.ui2.StyleCache;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.valritix.mbcphone.R;

public class StyledGradientButton extends AppCompatButton {
    /**
     * Each array holds a start and an end color, or is null when either of its fallback ids was 0.
     */
    private int[] enabledColors;
    private int[] disabledColors;
    /**
     * Stays 0 unless a corner radius fallback is given.
     */
    private int cornerRadius;

    public StyledGradientButton(Context context) {
        super(context);
    }

    public StyledGradientButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StyledGradientButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledGradientButton);

        int textEnabled = ta.getResourceId(12, 0);
        int textEnabledFallback = ta.getResourceId(5, 0);

        int textDisabled = ta.getResourceId(13, 0);
        int textDisabledFallback = ta.getResourceId(6, 0);

        // A null list from createStateColorList leaves the text color unchanged.
        setTextColorStates(textEnabled, textEnabledFallback, textDisabled, textDisabledFallback);


        int gradientStart = ta.getResourceId(8, 0);
        int gradientStartFallback = ta.getResourceId(1, 0);

        int gradientEnd = ta.getResourceId(10, 0);
        int gradientEndFallback = ta.getResourceId(3, 0);

        // setEnabledGradient already builds a background, and the build further down repeats it
        // once the corner radius is known.
        setEnabledGradient(gradientStart, gradientStartFallback, gradientEnd, gradientEndFallback);


        gradientStart = ta.getResourceId(9, 0);
        gradientStartFallback = ta.getResourceId(2, 0);

        gradientEnd = ta.getResourceId(11, 0);
        gradientEndFallback = ta.getResourceId(4, 0);

        setDisabledGradient(gradientStart, gradientStartFallback, gradientEnd, gradientEndFallback);


        int cornerRadius = ta.getResourceId(7, 0);
        int cornerRadiusFallback = ta.getResourceId(0, 0);

        // The radius is looked up only when its fallback is set; otherwise the corners stay
        // square.
        if (cornerRadiusFallback != 0) {
            this.cornerRadius = StyleCache.getInstance().getDimension(getContext(), ThemeUtils.resolveString(getContext(), cornerRadius), cornerRadiusFallback);
        }

        // Must run after cornerRadius is set, because the gradient reads the radius while it is
        // being built.
        updateBackground();
        setBackgroundByState(isEnabled());

        ta.recycle();
    }

    private void updateBackground() {
        // With no enabled colors the background is removed, and setBackgroundByState then returns
        // early.
        if (enabledColors == null) {
            setBackground(null);
        } else {
            // The ripple uses the enabled start color with its brightness adjusted by 0.4.
            ColorStateList colorStateList = ColorStateList.valueOf(
                    ThemeUtils.adjustColorBrightness(getColorForRipple(), 0.4f)
            );

            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BL_TR,
                    enabledColors
            );

            gd.setCornerRadius(cornerRadius);

            RippleDrawable rd = new RippleDrawable(
                    colorStateList,
                    gd,
                    null);

            setBackgroundDrawable(rd);
        }
    }

    private int getColorForRipple() {
        // updateBackground calls this only when enabledColors is non-null, so there it returns
        // enabledColors[0].
        return enabledColors != null ? enabledColors[0] :
                ThemeUtils.resolveThemeColor(getContext(), com.valritix.mbcphone.siab.R.string.key_null,
                        com.valritix.mbcphone.siab.R.color.lightGreyBlue);
    }

    /**
     * Returns without change when the target state has no colors, so a disabled button without
     * disabledColors keeps showing the enabled gradient.
     */
    private void setBackgroundByState(boolean enabled) {
        if (enabled && enabledColors == null) {
            return;
        }
        if (!enabled && disabledColors == null) {
            return;
        }

        // Needs the background from updateBackground; the ripple's layer 0 is the gradient, and it
        // is recolored in place.
        if (!(getBackground() instanceof RippleDrawable)) {
            return;
        }
        RippleDrawable rd = (RippleDrawable) getBackground();
        ((GradientDrawable) (rd.getDrawable(0))).setColors(enabled ? enabledColors : disabledColors);
    }


    public void setDisabledGradient(int gradientStartRes, int gradientStartResFallback, int gradientEndRes, int gradientEndResFallback) {
        // Both fallbacks are required; if either is 0, the disabled gradient is cleared.
        if (gradientStartResFallback == 0 || gradientEndResFallback == 0) {
            disabledColors = null;
        } else {
            disabledColors = new int[]{
                    ThemeUtils.resolveThemeColor(getContext(), gradientStartRes, gradientStartResFallback),
                    ThemeUtils.resolveThemeColor(getContext(), gradientEndRes, gradientEndResFallback)
            };
        }
        setBackgroundByState(isEnabled());
    }

    public void setEnabledGradient(int gradientStartRes, int gradientStartResFallback, int gradientEndRes, int gradientEndResFallback) {
        if (gradientStartResFallback == 0 || gradientEndResFallback == 0) {
            enabledColors = null;
        } else {
            enabledColors = new int[]{
                    ThemeUtils.resolveThemeColor(getContext(), gradientStartRes, gradientStartResFallback),
                    ThemeUtils.resolveThemeColor(getContext(), gradientEndRes, gradientEndResFallback)
            };
        }
        // Unlike the disabled setter, this rebuilds the whole background, because the enabled
        // start color also sets the ripple.
        updateBackground();
        setBackgroundByState(isEnabled());
    }

    public void setTextColorStates(int enabledNew, int enabledPrev, int disabledNew, int disabledPrev) {
        ColorStateList csl = ThemeUtils.createStateColorList(getContext(), enabledNew, enabledPrev, disabledNew, disabledPrev);
        if (csl != null) {
            setTextColor(csl);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Runs after super, so the gradient follows the new state.
        setBackgroundByState(enabled);
    }
}
