/*
 * Applies filter colors to the views of a filter form, starting from any view and descending
 * through FieldGroupLayout containers. applyStyles dispatches each view by type to a styler for
 * text fields, switch fields or period fields, and these style the inner input layouts, edit
 * texts, switch, label and radio group. Every color call passes a string resource key followed by
 * a color resource, with one such pair per state such as checked, idle or disabled.
 */
package app.util;

import android.view.View;
import android.widget.LinearLayout;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;
import com.valritix.mbcphone.view.styled.StyledButtonsRadioGroup;
import com.valritix.mbcphone.view.styled.StyledSwitchCompat;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;
import com.valritix.mbcphone.widget.fields.FieldGroupLayout;
import com.valritix.mbcphone.widget.fields.PeriodFieldView;
import com.valritix.mbcphone.widget.fields.SwitchField;
import com.valritix.mbcphone.widget.fields.TextFieldView;

/**
 * Рекурсивно применяет цвета к полям фильтра
 */
public class FilterColorStyler {

    /**
     * A group itself is not styled, only its children, recursively, so nested groups are reached.
     * Views of other types, including non-group containers, are left untouched and their children
     * are never visited.
     */
    public static void applyStyles(View view) {
        if (view instanceof FieldGroupLayout) {
            LinearLayout fieldGroupLayout = (FieldGroupLayout) view;
            int childCount = fieldGroupLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyStyles(fieldGroupLayout.getChildAt(i));
            }
            return;
        }

        if (view instanceof TextFieldView) {
            styleInputField((TextFieldView) view);
        } else if (view instanceof SwitchField) {
            styleSwitchField((SwitchField) view);
        } else if (view instanceof PeriodFieldView) {
            styleDateRange((PeriodFieldView) view);
        }
    }

    /**
     * Precondition: the field's edit text must be a StyledTextInputEditText, otherwise the cast
     * throws ClassCastException.
     */
    private static void styleInputField(TextFieldView field) {
        styleInputLayout(field.getInputLayout());
        styleEditText((StyledTextInputEditText) field.getEditText());
    }

    /**
     * Start and end date inputs receive exactly the same colors as a text field, followed by the
     * radio group.
     */
    private static void styleDateRange(PeriodFieldView field) {
        styleInputLayout(field.getStartDateInputLayout());
        styleEditText(field.getStartDateEditText());

        styleInputLayout(field.getEndDateInputLayout());
        styleEditText(field.getEndDateEditText());

        styleRadioGroup(field.getRadioGroup());


    }

    private static void styleSwitchField(SwitchField field) {
        styleSwitch(field.getSwitchCompat());
        styleLabel(field.getLabelTextView());
    }

    /**
     * Label text gets an enabled and a disabled pair; the background is cleared to transparent
     * with key_null as its key.
     */
    private static void styleLabel(StyledAppCompatTextView view) {
        view.applyTextColor(R.string.key_filterLabelTextColor, R.color.filter_label_text_color, R.string.key_filterLabelTextColorDisabled, R.color.filter_label_text_color_disabled);
        view.applyBackgroundColor(R.string.key_null, android.R.color.transparent);
    }

    /**
     * Takes three background pairs, for the first and second checked colors and an unchecked
     * color, then two text pairs for checked and unchecked.
     */
    private static void styleRadioGroup(StyledButtonsRadioGroup group) {
        group.setBackgroundColors(R.string.key_filterControlButtonFirstColor, R.color.filter_radio_button_checked_first_bg_color,
                R.string.key_filterControlButtonSecondColor, R.color.filter_radio_button_checked_second_bg_color,
                R.string.key_filterControlButtonColorDisabled, R.color.filter_radio_button_unchecked_bg_color);

        group.setTextColors(R.string.key_filterControlButtonTextColor, R.color.filter_radio_button_checked_text_color,
                R.string.key_filterControlButtonTextColorDisabled, R.color.filter_radio_button_unchecked_text_color);
    }

    /**
     * Switch text uses the same label key and color as styleLabel, so switch fields match other
     * labels; thumb colors are set for on and off.
     */
    private static void styleSwitch(StyledSwitchCompat switchCompat) {
        switchCompat.setTextColorFromAttr(R.string.key_filterLabelTextColor, R.color.filter_label_text_color);

        switchCompat.setThumbColors(R.string.key_filterSwitchColor, R.color.filter_switch_thumb_color_on, R.string.key_filterSwitchColorInactive, R.color.filter_switch_thumb_color_off);

    }

    /**
     * Shares its accent and hint keys with styleInputLayout so the edit text tint matches the
     * surrounding layout.
     */
    private static void styleEditText(StyledTextInputEditText editText) {
        editText.setTextColorFromAttr(R.string.key_filterInputTextColor, R.color.filter_input_text_color);
        editText.setBackgroundTints(R.string.key_filterInputAccentColor, R.color.filter_input_accent_color, R.string.key_filterInputHintColor, R.color.filter_input_idle_color);
    }

    /**
     * The accent pair is reused for the password toggle, keeping it in line with the focused
     * outline.
     */
    private static void styleInputLayout(StyledTextInputLayout layout) {
        layout.updateAccentColor(R.string.key_filterInputAccentColor, R.color.filter_input_accent_color);
        layout.updateIdleColor(R.string.key_filterInputHintColor, R.color.filter_input_idle_color);
        layout.updatePasswordToggleColor(R.string.key_filterInputAccentColor, R.color.filter_input_accent_color);
    }
}
