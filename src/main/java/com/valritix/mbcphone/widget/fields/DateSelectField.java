/*
 * Shows a date-valued form field whose text holds epoch milliseconds, formats it by value type,
 * and opens a date picker through the listener. updateVisibility() uses the editable and required
 * flags to decide two things: whether the side button appears, and whether the text box stops
 * taking typed input and becomes a click target instead. onClick() sends either view to
 * listener.onCallDatePicker(), and the right padding follows the button's visibility.
 */
package com.valritix.mbcphone.widget.fields;

import app.account.DateUtils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.FieldsListener;

public class DateSelectField extends TextFieldView {
    private ImageButton selectButton;

    public DateSelectField(Context context, WidgetField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    @Override
    public void bindViews() {
        // Assigned before super.bindViews() so it is already non-null should the base binding call
        // the overridden updateVisibility() or getValueRightCustomPadding().
        selectButton = findViewById(R.id.selectButton);
        super.bindViews();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // The button appears only when the field is both editable and required; any other
        // combination hides it with GONE.
        selectButton.setVisibility(formField.isEditable() && formField.isRequired()? VISIBLE : GONE);
        if (formField.isEditable()) {
            if (formField.isRequired())
                selectButton.setOnClickListener(this);
            // When the field is optional or text input is disallowed, the box is enabled but made
            // unfocusable, unselectable and cursorless, and a tap on it opens the picker instead
            // of the keyboard.
            if (!formField.isRequired() || !formField.isTextInputAllowed()) {
                editText.setEnabled(true);
                editText.setTextIsSelectable(false);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setCursorVisible(false);
                editText.setClickable(true);
                editText.setOnClickListener(this);
            }
        } else
            editText.setEnabled(false);
    }

    @Override
    protected String getFormattedText() {
        // Empty text gives an empty string before reaching Long.valueOf, which throws
        // NumberFormatException on "" or any other non-numeric text.
        if (TextUtils.isEmpty(formField.getText()))
            return "";
        switch (formField.getValueType()){
            case DATE_MM_YYYY:
                return DateUtils.formatMonthYearDot(Long.valueOf(formField.getText()));
            case DATE:
                return DateUtils.formatDateOrPlaceholder(Long.valueOf(formField.getText()));
            default:
                return super.getFormattedText();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_select_date;
    }

    @Override
    protected int getValueRightCustomPadding() {
        // Reserves the button's minimum width on the right only while it is VISIBLE, so the value
        // text does not run under it.
        return selectButton.getVisibility() == VISIBLE ? selectButton.getMinimumWidth() : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fieldValue:
            case R.id.selectButton:
                // The keyboard is hidden before the picker opens; the cast requires the view's
                // context to be an Activity.
                Keyboard.clearFocusAndHideKeyboard((Activity) (getContext()));
                listener.onCallDatePicker(this);
                break;
            default:
                super.onClick(v);
        }
    }
}
