/*
 * Lays out radio buttons as styled segments. The constructor reads the XML attributes once into
 * fields, and every child passed through addView gets a background, spacing and text style built
 * from those fields. Checked children show a ripple over a diagonal gradient and unchecked ones a
 * flat color, with both cases chosen by the rows of stateSets. The two public setters change
 * colors later from Java: they rebuild the stored values and restyle the current children.
 * Padding, minimum height and margins are applied only when a child is added.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valritix.mbcphone.R;

public class StyledButtonsRadioGroup extends RadioGroup {

    /**
     * Each dimension field holds -1 when its attribute is absent, since every reader defaults to
     * -1 and every use checks for that value before applying it.
     */
    private float cornerRadius;
    private int horizontalPadding;
    private int itemMargin;
    private int minHeight;


    private int backgroundColor;
    /**
     * Stays null until background colors are applied; while it is null, children keep their own
     * backgrounds and radio circles.
     */
    private int[] gradientColors;
    private ColorStateList rippleColors;
    /**
     * Row 0 matches checked and row 1 unchecked; applyTextColors puts the selected color at index
     * 0 and the unselected color at index 1 to line up with these rows.
     */
    private int[][] stateSets = {
            {android.R.attr.state_checked},
            {-android.R.attr.state_checked}
    };
    private ColorStateList textColors;
    private float textSize;

    public StyledButtonsRadioGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Runs before any child exists, so every field is filled by the time inflated children
        // pass through addView.
        readAttributes(attrs);
    }

    /**
     * Builds a new drawable on each call, so every child owns its own instance; one Drawable's
     * bounds and state cannot serve several views.
     */
    private Drawable createBackgroundDrawable() {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                gradientColors
        );

        RippleDrawable rd = new RippleDrawable(
                rippleColors,
                gd,
                null);

        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);


        // A radius of -1 means the attribute was absent, and the corners stay square.
        if (cornerRadius != -1) {
            gd.setCornerRadius(cornerRadius);
            background.setCornerRadius(cornerRadius);
        }


        // Checked children draw the ripple over the gradient, and unchecked children draw the flat
        // background color.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(stateSets[0], rd);
        sld.addState(stateSets[1], background);
        return sld;
    }

    // ---- Initialization through XML ----

    private void readAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledButtonsRadioGroup);


        int gradientStart = ta.getResourceId(10, 0);
        int gradientStartFallback = ta.getResourceId(0, 0);

        int bgColor = ta.getResourceId(13, 0);
        int bgColorFallback = ta.getResourceId(3, 0);


        // Backgrounds are set only when both the gradient start and the background color fallbacks
        // are given; if either is missing, gradientColors stays null and children keep their own
        // look.
        if (gradientStartFallback != 0 && bgColorFallback != 0) {
            // gradient
            int gradientEnd = ta.getResourceId(11, 0);
            int gradientEndFallback = ta.getResourceId(1, 0);
            // Without an end color the start pair is reused, so a gradient with only a start color
            // has two equal entries and draws as a flat fill.
            if (gradientEndFallback == 0) {
                gradientEnd = gradientStart;
                gradientEndFallback = gradientStartFallback;
            }
            applyBackgroundColors(gradientStart, gradientStartFallback, gradientEnd, gradientEndFallback, bgColor, bgColorFallback);
        }


        int textSelected = ta.getResourceId(12, 0);
        int textSelectedFallback = ta.getResourceId(2, 0);

        if (textSelectedFallback != 0) {
            // text colors set
            int textUnselected = ta.getResourceId(14, 0);
            int textUnselectedFallback = ta.getResourceId(4, 0);
            // Without an unselected color the selected pair is reused, so checked and unchecked
            // text look the same.
            if (textUnselectedFallback == 0) {
                textUnselected = textSelected;
                textUnselectedFallback = textSelectedFallback;
            }

            applyTextColors(textSelected, textSelectedFallback, textUnselected, textUnselectedFallback);
        }

        // getDimensionPixelSize gives whole pixels for padding, margins and height, while textSize
        // and cornerRadius keep fractional pixels from getDimension.
        this.horizontalPadding = ta.getDimensionPixelSize(8, -1);
        this.itemMargin = ta.getDimensionPixelSize(7, -1);
        this.minHeight = ta.getDimensionPixelSize(6, -1);
        this.textSize = ta.getDimension(9, -1);

        this.cornerRadius = ta.getDimension(5, -1);

        ta.recycle();
    }

    private void applyBackgroundColors(int gradientStart, int gradientStartFallback,
                                       int gradientEnd, int gradientEndFallback,
                                       int backgroundColor, int backgroundColorFallback) {
        if (gradientColors == null) {
            gradientColors = new int[2];
        }

        gradientColors[0] = ThemeUtils.resolveThemeColor(getContext(), gradientStart, gradientStartFallback);
        gradientColors[1] = ThemeUtils.resolveThemeColor(getContext(), gradientEnd, gradientEndFallback);
        this.backgroundColor = ThemeUtils.resolveThemeColor(getContext(), backgroundColor, backgroundColorFallback);

        // The ripple takes the gradient start color.
        this.rippleColors = ColorStateList.valueOf(gradientColors[0]);
    }

    private void applyTextColors(int textSelected, int textSelectedFallback,
                                 int textUnselected, int textUnselectedFallback) {

        int[] colors = {
                ThemeUtils.resolveThemeColor(getContext(), textSelected, textSelectedFallback),
                ThemeUtils.resolveThemeColor(getContext(), textUnselected, textUnselectedFallback),
        };

        // The selected color applies to checked children and the unselected color to unchecked
        // ones, following the rows of stateSets.
        this.textColors = new ColorStateList(this.stateSets, colors);
    }


    // ---- Styling ----


    private void updateChildBackgrounds() {
        // Restyles existing children after a color change; their sizes and margins are left as
        // they were.
        for (int i = 0, maxi = getChildCount(); i < maxi; i++) {
            setupChildBackground(getChildAt(i));
        }
    }

    private void updateChildTexts() {
        for (int i = 0, maxi = getChildCount(); i < maxi; i++) {
            setupChildText(getChildAt(i));
        }
    }


    private void setupChildBackground(View v) {
        // Does nothing until gradient colors exist. Radio buttons lose their circle, so the
        // background alone shows which item is chosen.
        if (gradientColors != null) {
            if (v instanceof RadioButton) {
                RadioButton rb = (RadioButton) v;
                rb.setButtonDrawable(null);
            }
            v.setBackground(createBackgroundDrawable());
        }
    }

    private void setupChildSize(View v) {

        // The first child gets no start margin and the last no end margin, so gaps appear only
        // between items. With itemMargin 4px, neighbours sit 8px apart. The margins of all
        // children are set again each time a child is added.
        if (itemMargin != -1) {
            for (int index = 0, maxi = getChildCount(); index < maxi; index++) {
                View c = getChildAt(index);
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                lp.setMarginStart(index == 0 ? 0 : itemMargin);
                lp.setMarginEnd(index == (maxi - 1) ? 0 : itemMargin);

                c.setLayoutParams(lp);
            }
        }

        if (horizontalPadding != -1) {
            v.setPadding(horizontalPadding, v.getPaddingTop(), horizontalPadding, v.getPaddingBottom());
        }

        if (minHeight != -1) {
            v.setMinimumHeight(minHeight);
        }
    }

    private void setupChildText(View v) {
        if (v instanceof TextView) {
            if (textColors != null) {
                ((TextView) v).setTextColor(textColors);
            }

            // The size is given in pixels because getDimension has already converted the attribute
            // to pixels; any other unit would scale it a second time.
            if (textSize != -1) {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // super runs first, so getChildCount in setupChildSize already counts the new child, and
        // the previous last child gets its end margin back.
        super.addView(child, index, params);
        setupChildBackground(child);
        setupChildSize(child);
        setupChildText(child);
    }



    // ---- Public methods to configure via Java ---

    public void setBackgroundColors(int gradientStart, int gradientStartFallback,
                                    int gradientEnd, int gradientEndFallback,
                                    int backgroundColor, int backgroundColorFallback) {

        applyBackgroundColors(gradientStart, gradientStartFallback, gradientEnd, gradientEndFallback,
                backgroundColor, backgroundColorFallback);
        // Only backgrounds are rebuilt; text colors and sizes stay as they were.
        updateChildBackgrounds();
    }

    public void setTextColors(int selected, int selectedFallback,
                              int unselected, int unselectedFallback) {
        applyTextColors(selected, selectedFallback, unselected, unselectedFallback);
        // Only text colors and sizes are reapplied; backgrounds are left alone.
        updateChildTexts();
    }


}
