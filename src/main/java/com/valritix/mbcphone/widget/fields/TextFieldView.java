/*
 * Keeps the on-screen text and the WidgetField text in step for plain, phone, account, date,
 * email, password and amount values. updateVisibility pushes the model into the views, detaching
 * the text watcher and focus listener while it writes and attaching them again only for enabled
 * fields. Typing flows through onTextChanged, which rebuilds and stores amount text, and
 * afterTextChanged, which applies masks, stores other types and reports change handlers. Losing
 * focus validates the model and refreshes the error view and colors. onMeasure reserves padding
 * for the help button, the badge and the amount width.
 */
package com.valritix.mbcphone.widget.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.PaymentFormatUtils;
import app.account.ValueParser;
import app.ui2.InputFieldFilter;
import app.util.DialogUtils;
import app.util.FieldUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.DictionaryClosedListener;
import listeners.EditableFieldView;
import listeners.FieldsListener;

public class TextFieldView extends BaseFieldView implements TextWatcher, View.OnFocusChangeListener,
        EditableFieldView, View.OnClickListener {

    protected StyledTextInputEditText editText;
    protected StyledAppCompatTextView errorView;
    protected ImageButton warningButton;
    protected StyledTextInputLayout inputLayout;
    protected TextView hintView;
    protected TextView badgeView;
    /**
     * This is a re-entry guard for afterTextChanged while a mask rewrites the Editable.
     */
    private boolean updating;

    public TextFieldView(Context context, WidgetField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        editText = findViewById(R.id.fieldValue);
        warningButton = findViewById(R.id.warningBtn);
        badgeView = findViewById(R.id.badge);
        inputLayout = findViewById(R.id.inputLayout);
        hintView = findViewById(R.id.fieldHint);
        errorView = findViewById(R.id.fieldError);
        updateVisibility();
    }

    @Override
    public void updateVisibility(){
        super.updateVisibility();
        inputLayout.setHint(formField.getCaption());
        // The watcher and focus listener come off before setText, so writing the model's own text
        // back is not treated as user input.
        editText.removeTextChangedListener(this);
        editText.setOnFocusChangeListener(null);
        editText.setText(getFormattedText());
        if (formField.getValueType() == FieldType.AMOUNT) {
            updateAmountText();
        }
        // The forms built in code (the filter panels) mark an input field visible, as the other
        // field views read it; the structures' forms mark it enabled.
        boolean enabled = formField.isEnabled() || formField.isVisible();
        editText.setEnabled(enabled);
        if (enabled) {
            applyInputFilters();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // The multi-select flag works as a one-shot focus request: focus is taken once and the
            // flag is cleared, so the next refresh does not take focus again.
            if (formField.isMultiSelect()) {
                editText.requestFocus();
                formField.setMultiSelect(false);
            }
            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
        if (warningButton != null) {
            if (TextUtils.isEmpty(formField.getHelpText())) {
                warningButton.setVisibility(GONE);
            } else {
                warningButton.setVisibility(VISIBLE);
                warningButton.setOnClickListener(this);
            }
        }
        if (hintView != null) {
            if (TextUtils.isEmpty(formField.getTitle())) {
                hintView.setVisibility(GONE);
            } else {
                hintView.setText(formField.getTitle());
                hintView.setVisibility(VISIBLE);
            }
        }
        if (errorView != null) {
            errorView.setOnClickListener(this);
        }
        updateErrorView();
        FieldUtils.applyFieldColors(this);
    }

    @Override
    public boolean refreshIfDirty() {
        // The expandable flag acts as a dirty mark. When it is set, the text is rewritten only if
        // it differs; then visibility, error and colors are refreshed, the flag is cleared and
        // true is returned. Otherwise nothing changes and false is returned.
        if (formField.isExpandable()) {
            final String newText = getFormattedText();
            if (!newText.equals(editText.getText().toString())) {
                editText.removeTextChangedListener(this);
                editText.setText(newText);
                // The watcher is attached again only for enabled fields, matching
                // updateVisibility.
                if (editText.isEnabled()) {
                    editText.addTextChangedListener(this);
                }
            }
            setVisibility(formField.isLabelVisible() ? VISIBLE : GONE);
            formField.setExpandable(false);
            updateErrorView();
            FieldUtils.applyFieldColors(this);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int startIndex, int countDeleted, int countAdded) {
        if (formField.getValueType() == FieldType.AMOUNT) {
            String amountText = charSequence.toString();
            int length = amountText.length();
            StringBuilder builder = new StringBuilder(charSequence);
            // A length of 16 or more is past the 15 characters this branch keeps. An edit at index
            // 15 or 12 is dropped. Otherwise the separator and the last character are removed and
            // the separator is reinserted at index 12, so 16 characters become 15 with the
            // separator at index 12.
            if (length - 1 > 14) {
                if (startIndex == 15) {
                    builder.deleteCharAt(startIndex);
                } else {
                    if (startIndex == 12) {
                        builder.deleteCharAt(startIndex);
                    } else {
                        builder.deleteCharAt(builder.indexOf(String.valueOf(AmountFormatter.getDecimalSeparator())));
                        builder.deleteCharAt(length - 2);
                        builder.insert(12, AmountFormatter.getDecimalSeparator());
                    }
                }
            } else {
                // A doubled dot is collapsed by deleting the first dot of the pair.
                if (amountText.contains("..")) {
                    int i = builder.indexOf("..");
                    builder.deleteCharAt(i);
                } else {
                    if (amountText.contains(".")) {
                        // The split is on a dot or a comma. split[1] is the fraction, and its
                        // length decides whether a digit is dropped or a zero is padded.
                        String[] split = amountText.split("[\\.,\\,]");
                        if (split.length > 1) {
                            int tenthsDigits = split[1].length();
                            // Rules for 3 digits
                            if (tenthsDigits == 3 && startIndex == (length - 1)) {
                                //Delete the third decimal digit
                                builder.deleteCharAt(length - 1);
                            } else if (startIndex >= length - tenthsDigits && (startIndex + 1) < length) {
                                // For an edit inside the fraction that is not at its last
                                // position, the character after the change is deleted, so a typed
                                // digit replaces the old one instead of lengthening the fraction.
                                builder.deleteCharAt(startIndex + 1);
                            } else if (tenthsDigits == 1) {
                                // Insert a zero at the change position
                                builder.insert(startIndex, "0");
                            }
                        }
                    } else if (countDeleted != 0 && length >= 2) {
                        // With no dot and a deletion, a separator is inserted two places before
                        // the end; for example, "12345" becomes "123", the separator, then "45".
                        builder.insert(length - 2, AmountFormatter.getDecimalSeparator());
                    }
                }
            }
            // Input in front of a "0." value drops the character at index 1
            String prevText = formField.getEmptyText();
            // prevText is the formatted text saved by setEmptyText after the previous edit. For
            // example, typing "5" in front of "0.00" gives "50.00", and deleting index 1 leaves
            // "5.00".
            if (prevText != null && prevText.startsWith("0.") && length == 5 && startIndex == 0 && countDeleted == 0) {
                builder.deleteCharAt(1);
            }
            String newText;
            // && binds tighter than ||. The text is cleared when it is exactly ".", or when no
            // characters were added, three remain, and either the text is ".00" or the previous
            // text was "0.00". The saved text then becomes "0.0".
            if (".".equals(charSequence.toString()) || (".00".equals(charSequence.toString())
                    || "0.00".equals(prevText)) && charSequence.length() == 3 && countAdded == 0) {
                newText = "";
                formField.setText(newText);
                formField.setEmptyText("0.0");
            } else {
                // The builder text is normalized to a Double string and then reformatted, so the
                // stored text and the shown text both come from the parsed number.
                formField.setText(normalizeValue(builder.toString()));
                formField.setEmptyText(getFormattedText());
                newText = getFormattedText();
            }
            int updatedCursorPos = editText.getSelectionStart();
            int countText = newText.length();
            int countChar = charSequence.length();
            // A leading zero not followed by a dot moves the cursor one place left. The position
            // is then clamped to the range 0 to the length of newText, so setSelection gets a
            // valid index.
            if (countChar > 1 && charSequence.charAt(0) == '0' && charSequence.charAt(1) != '.') {
                updatedCursorPos = updatedCursorPos - 1;
            }
            // Recover cursor position
            editText.removeTextChangedListener(this);
            // Calling setText with the watcher attached would call onTextChanged again and loop,
            // so the watcher is detached around the write.
            editText.setText(newText);
            editText.addTextChangedListener(this);
            updatedCursorPos = Math.min(updatedCursorPos, countText);
            updatedCursorPos = Math.max(updatedCursorPos, 0);
            editText.setSelection(updatedCursorPos);
            formField.setText(newText);
            if (shouldShowAmountBadge()) {
                // The badge is repositioned for the new text width and is shown only while there
                // is text.
                setupAmountBadgePosition(getMeasuredWidth());
                badgeView.setVisibility(countText > 0 ? VISIBLE : GONE);
            }
        } 
    }

    @Override
    public void afterTextChanged(Editable edit) {
        String editString;
        // applyMask edits the Editable, which fires afterTextChanged again; the updating flag
        // makes that nested call return at once. The model receives normalizeValue's result, and
        // only when it changed.
        if (PaymentFormatUtils.isMaskedType(formField.getValueType())) {
            if (updating)
                return;
            updating = true;
            PaymentFormatUtils.applyMask(formField.getValueType(), edit, edit.toString());
            updating = false;
            editString = normalizeValue(edit.toString());
            if (!editString.equals(formField.getText())) {
                formField.setText(editString);
            }
        } else if (formField.getValueType() != FieldType.AMOUNT) {
            formField.setText(edit.toString());
        }
        // The listener hears about every change, amounts included, whenever the model names a
        // change handler.
        if (!TextUtils.isEmpty(formField.getChangeHandler())) {
            listener.onChange(this);
        }
    }

    @Override
    protected int getLayoutID() {
        // This is called from the base constructor, so it can rely only on formField, which is set
        // before inflation.
        switch (formField.getValueType()) {
            case PHONE:
                return R.layout.field_phone;
            case AMOUNT:
                return R.layout.field_amount;
            case ACCOUNT:
                return R.layout.field_account;
            case PASSWORD_TOGGLE:
                return R.layout.field_password_toggle;
            case EMAIL:
                return R.layout.field_email;
            default:
                return R.layout.field_edit_text;
        }
    }

    protected String getFormattedText() {
        String result = "";
        switch (formField.getValueType()) {
            case AMOUNT:
                double amount = ValueParser.parseLocaleAmount(formField.getText(), 0.0d);
                // The text is parsed with 0.0 passed as the fallback, and spaces are stripped from
                // the formatted result.
                return AmountFormatter.formatWithDigits(amount, 12, 2).replace(String.valueOf(' '), "");
            case ACCOUNT: {
                // Account and phone formatting is applied only to non-empty text; empty text gives
                // "".
                if (!TextUtils.isEmpty(formField.getText())) {
                    result = AccountUtils.formatWithTemplate(formField.getText());
                }
                return result;
            }
            case PHONE: {
                if (!TextUtils.isEmpty(formField.getText())) {
                    result = PaymentFormatUtils.getPlaceholderMaskedValue(formField.getValueType(), formField.getText());
                }
                return result;
            }
            default:
                return formField.getText();
        }
    }

    protected String normalizeValue(String value) {
        switch (formField.getValueType()) {
            case AMOUNT:
                // Amounts become Java's Double string; for example, a parsed 1234.5 gives "1234.5"
                // and 0 gives "0.0".
                return Double.valueOf(ValueParser.parseLocaleAmount(value, Double.valueOf(0.0)).doubleValue()).toString();
            case PHONE:
                String number = PaymentFormatUtils.normalizePhoneDigits(value);
                return number != null ? number : "";
            case DATE: {
                // Dates are stored as the decimal string of the parsed Long, or as empty text when
                // parsing returns null.
                Long date = PaymentFormatUtils.parseDateOrNull(value);
                return date != null ? date.toString() : "";
            }
            case ACCOUNT:
                value = AccountUtils.removeSpacesAndDots(value);
                return value;
            default:
                return value;
        }
    }

    /**
     * The length filter, used when maxLength is positive, goes first and the type filter last:
     * both give [length, type], and only the type filter gives [type]. DIGITS sets a numeric input
     * type and adds no type filter. When no filter is built, the edit text's existing filters
     * stay.
     */
    protected void applyInputFilters() {
        InputFilter.LengthFilter maxLengthFilter = null;
        int filtersCount = 0;
        InputFieldFilter valueFilter = null;

        if (formField.getMaxLength() > 0) {
            maxLengthFilter = new InputFilter.LengthFilter(formField.getMaxLength());
            ++filtersCount;
        }
        switch (formField.getValueType()) {
            case DIGITS:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                valueFilter = new InputFieldFilter(formField.getValueType(),
                        formField.isEditable() ? 1 : formField.getScale());
                ++filtersCount;
        }
        if (filtersCount > 0) {
            InputFilter[] inputFilters = new InputFilter[filtersCount];
            int index = 0;
            if (maxLengthFilter != null) {
                inputFilters[index++] = maxLengthFilter;
            }
            if (valueFilter != null) {
                inputFilters[--filtersCount] = valueFilter;
            }
            editText.setFilters(inputFilters);
        }
    }

    private void updateHint(boolean focused) {
        // The type's mask is shown as the hint only while focused, and only when the model allows
        // a hint.
        editText.setHint(focused && formField.isHintVisible() ? PaymentFormatUtils.getMaskForType(formField.getValueType()) : null);
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (PaymentFormatUtils.isMaskedType(formField.getValueType())) {
            // The hint update is posted, so it runs later on the UI thread instead of inside the
            // focus callback.
            view.post(() -> updateHint(focused));
            if (focused)
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
            else if (TextUtils.isEmpty(formField.getText())) {
                // When focus leaves a masked field whose model text is empty, the view is emptied
                // too.
                editText.setText("");
            }
        }
        if (!focused) {
            // При потере фокуса проверяем заданное в форме значение на корректность
            formField.validate();
            updateErrorView();
            FieldUtils.applyFieldColors(this);
        }
        // Fields with a data source report focus loss to listeners that implement
        // DictionaryClosedListener.
        if (listener instanceof DictionaryClosedListener &&
                !TextUtils.isEmpty(formField.getDataSource()) && !focused) {
            ((DictionaryClosedListener) listener).onLostFocus(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.warningBtn) {
            // The context must be an AppCompatActivity. Focus and the keyboard are cleared before
            // the help tooltip opens.
            Keyboard.clearFocusAndHideKeyboard((AppCompatActivity) view.getContext());
            DialogUtils.showTitledTooltipDialog((AppCompatActivity) view.getContext(), formField.getCaption(), formField.getHelpText());
        } else if (id == R.id.fieldError) {
            // Tapping the error text switches between one-line and full error display.
            toggleErrorLine();
        }
    }

    protected int getValueBottomPadding() {
        return editText.getPaddingBottom();
    }

    /**
     * The right padding reserves the help button's minimum width when help text exists, plus the
     * badge's minimum width when an icon name is set; for example, 48 + 40 = 88. A result of 0
     * means nothing is reserved.
     */
    protected int getValueRightCustomPadding() {
        int valueRightCustomPading = 0;
        if (!TextUtils.isEmpty(formField.getHelpText())) {
            valueRightCustomPading += warningButton.getMinimumWidth();
        }
        if (badgeView != null && !TextUtils.isEmpty(formField.getIconName())) {
            valueRightCustomPading += badgeView.getMinWidth();
        }
        return valueRightCustomPading;
    }

    protected int getValueRightPadding() {
        final int customValuePadding = getValueRightCustomPadding();
        if (customValuePadding > 0) {
            return customValuePadding;
        } else {
            // With nothing reserved, the edit text keeps its current right padding.
            return editText.getPaddingRight();
        }
    }

    private boolean shouldShowAmountBadge() {
        return formField.getValueType() == FieldType.AMOUNT && badgeView != null && !TextUtils.isEmpty(formField.getIconName());
    }

    private void setupAmountBadgePosition(final int measuredWidth) {
        // The usable width is the measured width minus the first child's side paddings, the edit
        // text's left padding and the reserved right padding; for example, 300 - 20 - 10 - 60 =
        // 210. The badge's right margin is the help button width, if any, plus the width the text
        // leaves unused: with text 100 wide, 210 - 100 = 110.
        int parentPaddings = getChildAt(0).getPaddingLeft() + getChildAt(0).getPaddingRight();
        int levelLayoutWidth = measuredWidth - parentPaddings
                - editText.getPaddingLeft() - getValueRightPadding();
        int textWidth = measureTextWidth(editText, editText.getText().toString());
        int fieldMargin = !TextUtils.isEmpty(formField.getHelpText()) ? warningButton.getMinimumWidth() : 0;
        if (textWidth < levelLayoutWidth) {
            fieldMargin = fieldMargin + levelLayoutWidth - textWidth;
        }
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) findViewById(R.id.badge).getLayoutParams());
        params.rightMargin = fieldMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int valueBottomPadding = getValueBottomPadding();
        int valueRightPadding = getValueRightPadding();
        // Paddings are reapplied on every measure pass, before super.onMeasure, so the reserved
        // space counts in this measurement.
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), valueRightPadding, valueBottomPadding);
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (formField.getValueType() == FieldType.AMOUNT) {
            setupAmountInput(measuredWidth);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setupAmountInput(final int measuredWidth) {
        final int parentPaddings = getChildAt(0).getPaddingLeft() + getChildAt(0).getPaddingRight();
        final int levelLayoutWidth = measuredWidth - parentPaddings;
        // The input layout and edit text are given the full inner width of the first child as
        // their minimum width.
        inputLayout.setMinimumWidth(levelLayoutWidth);
        (editText).setMinimumWidth(levelLayoutWidth);
        if (shouldShowAmountBadge()) {
            setupAmountBadgePosition(measuredWidth);
        }
    }

    private void updateAmountText() {
        // Empty or zero amounts show no text and hide the badge; the badge text is the field's
        // icon name.
        double amount = TextUtils.isEmpty(formField.getText()) ? 0.0 : ValueParser.parseLocaleAmount(formField.getText(), 0.0d);
        String amountFormatted = amount == 0 ? null : AmountFormatter.format(amount).replace(String.valueOf(' '), "");
        editText.setText(amountFormatted);
        badgeView.setText(formField.getIconName());
        badgeView.setVisibility(amountFormatted == null ? GONE : VISIBLE);
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    public StyledTextInputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public StyledAppCompatTextView getErrorTextView() {
        return errorView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This closes any tooltip opened from the help button; the context must be an
        // AppCompatActivity.
        DialogUtils.dismissTooltip((AppCompatActivity) getContext());
    }
}
