/*
 * Colors the title, message and button text of dialogs made with the nested Builder. A Builder
 * constructor fixes three ARGB colors first: from theme palette keys, from a dialog style's
 * attributes, or as given. Each title, message and button-label setter then wraps its text in a
 * span of the matching color before handing it to AlertDialog.Builder. create() registers the
 * builder as the dialog's show listener, so once the dialog is shown the button text colors, and
 * the ripple of any MaterialButton, are set as well.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.valritix.mbcphone.siab.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds only forwarding constructors and two static helpers for Builder; Builder.create returns
 * the dialog built by AlertDialog.Builder.create.
 */
public class StyledAlertDialog extends AlertDialog {

    protected StyledAlertDialog(Context context) {
        super(context);
    }

    protected StyledAlertDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected StyledAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Resolves colorAccent through the context's theme, following references, and returns the
     * resource id it ends on rather than a color. It returns 0 when the resolved value carries no
     * resource id. It is the fallback default for the title and button colors.
     */
    private static int accentColorResId(Context context) {
        TypedValue colorTV = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, colorTV, true);
        return colorTV.resourceId;
    }

    /**
     * Copies the text into a SpannableStringBuilder with one foreground span from 0 to its length,
     * so the whole label takes the color. EXCLUSIVE_EXCLUSIVE means text later inserted at either
     * edge is not covered. A null text returns null, so passing null to a setter still reaches the
     * base builder unchanged.
     */
    private static CharSequence colorizeText(CharSequence text, @ColorInt int color) {
        if (text == null) {
            return null;
        }
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(color);
        SpannableStringBuilder textSpan = new SpannableStringBuilder(text);
        textSpan.setSpan(textColorSpan, 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    /**
     * Acts as its own OnShowListener because button views are read only after the dialog is
     * showing.
     */
    public static class Builder extends AlertDialog.Builder implements DialogInterface.OnShowListener {

        /**
         * Set once by whichever constructor runs and read by every setter and by tintButton. Text
         * passed to a setter keeps the color in force at that call.
         */
        private @ColorInt
        int titleColor, buttonColor, messageColor;

        /**
         * Takes each color from a theme palette key, with colorAccent as the fallback for title
         * and buttons and the platform black for the message.
         */
        public Builder(Context context) {
            super(context);
            initDefaultColors();
        }

        /**
         * Reads default colors from the given style resource, then resolves them against the
         * palette keys.
         */
        public Builder(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            initColorsFromStyle(themeResId);
        }

        /**
         * Uses the three colors exactly as given and does no theme lookup.
         */
        public Builder(@NonNull Context context, int themeResId, @ColorInt int titleColor,
                @ColorInt int buttonColor, @ColorInt int messageColor) {
            super(context, themeResId);
            setColors(titleColor, buttonColor, messageColor);
        }

        /**
         * Covers all three button slots; buttonColor is applied to each.
         */
        private void applyButtonColors(AlertDialog dialog) {
            tintButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            tintButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            tintButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        }

        private void initDefaultColors() {
            titleColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_dialogTitleTextColor, accentColorResId(getContext()));
            buttonColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_dialogButtonTextColor, accentColorResId(getContext()));
            messageColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_dialogMessageTextColor, android.R.color.black);
        }

        /**
         * Reads the StyledAlertDialog attributes from the style: index 0 is the message color
         * (default black) and index 4 the button color (default accent). Index 1 names a title
         * text appearance. If that appearance is set, index 2 of the same styleable is read from
         * it as the title color. Otherwise, or when it lacks index 2, the title falls back to
         * colorAccent.
         */
        private void initColorsFromStyle(int themeResId) {
            Context context = getContext();
            TypedArray styledAttrs = context.obtainStyledAttributes(themeResId,
                    com.valritix.mbcphone.R.styleable.StyledAlertDialog);
            int messageColorResId = styledAttrs.getResourceId(0, android.R.color.black);
            messageColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_dialogMessageTextColor, messageColorResId);
            int defaultButtonColorResId = styledAttrs.getResourceId(4, accentColorResId(getContext()));
            buttonColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_dialogButtonTextColor, defaultButtonColorResId);
            int titleTextAppearanceResId = styledAttrs.getResourceId(1, 0);
            // The first TypedArray must be recycled here because the variable is reused for the
            // title appearance lookup.
            styledAttrs.recycle();
            int defaultTitleColorResId;
            if (titleTextAppearanceResId != 0) {
                styledAttrs = context.obtainStyledAttributes(
                        titleTextAppearanceResId, com.valritix.mbcphone.R.styleable.StyledAlertDialog);
                defaultTitleColorResId = styledAttrs.getResourceId(2, accentColorResId(getContext()));
                styledAttrs.recycle();
            } else {
                defaultTitleColorResId = accentColorResId(context);
            }
            titleColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_dialogTitleTextColor, defaultTitleColorResId);
        }

        private void setColors(@ColorInt int titleColor, @ColorInt int buttonColor,
                @ColorInt int messageColor) {
            this.titleColor = titleColor;
            this.buttonColor = buttonColor;
            this.messageColor = messageColor;
        }

        /**
         * Sets the text color and, for a MaterialButton, a ripple made by passing buttonColor and
         * the factor 0.2 to ThemeUtils.adjustColorBrightness.
         */
        private void tintButton(Button button) {
            button.setTextColor(buttonColor);
            if (button instanceof MaterialButton) {
                ColorStateList rippleColor = ColorStateList.valueOf(
                        ThemeUtils.adjustColorBrightness(buttonColor, 0.2f));
                ((MaterialButton) button).setRippleColor(rippleColor);
            }
        }

        /**
         * A dialog holds one OnShowListener, so a caller that later calls setOnShowListener on the
         * returned dialog replaces this one and the buttons lose their tint.
         */
        @Override
        public AlertDialog create() {
            AlertDialog dialog = super.create();
            dialog.setOnShowListener(this);
            return dialog;
        }

        /**
         * The string is resolved here so it can be colored; calling super with the id would skip
         * colorizeText.
         */
        @Override
        public AlertDialog.Builder setMessage(@StringRes int messageId) {
            return super.setMessage(colorizeText(getContext().getString(messageId), messageColor));
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            return super.setMessage(colorizeText(message, messageColor));
        }

        /**
         * Same as the CharSequence overload after the string id is resolved through the builder's
         * context.
         */
        @Override
        public AlertDialog.Builder setNegativeButton(@StringRes int textId,
                DialogInterface.OnClickListener listener) {
            return super.setNegativeButton(colorizeText(getContext().getString(textId), buttonColor), listener);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence textId,
                DialogInterface.OnClickListener listener) {
            return super.setNegativeButton(colorizeText(textId, buttonColor), listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(@StringRes int textId,
                DialogInterface.OnClickListener listener) {
            return super.setPositiveButton(colorizeText(getContext().getString(textId), buttonColor), listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence textId,
                DialogInterface.OnClickListener listener) {
            return super.setPositiveButton(colorizeText(textId, buttonColor), listener);
        }

        /**
         * Runs when the dialog is shown; the cast holds because create() registers this listener
         * only on the AlertDialog it returns.
         */
        @Override
        public void onShow(DialogInterface dialog) {
            applyButtonColors((AlertDialog) dialog);
        }

        /**
         * The title gets titleColor; it is resolved from the id first so the span is applied.
         */
        @Override
        public AlertDialog.Builder setTitle(@StringRes int titleId) {
            return super.setTitle(colorizeText(getContext().getString(titleId), titleColor));
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            return super.setTitle(colorizeText(title, titleColor));
        }

    }
}
