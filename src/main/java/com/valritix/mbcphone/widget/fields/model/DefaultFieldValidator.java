/*
 * Checks a WidgetField's text for presence, minimum length and maximum length, and stores at most
 * one result on the field. validate runs the presence and minimum-length check only on modified
 * fields. It runs the maximum-length check only when the first check passed and a maximum is set.
 * A tooltip's own error text replaces the built-in message for each check. The built-in messages
 * are read once, when the class loads, through MBSClient, so the application instance must exist
 * by then.
 */
package com.valritix.mbcphone.widget.fields.model;

import android.text.TextUtils;

import app.account.ValueParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.structures.Tooltip;

import java.util.regex.Pattern;

public class DefaultFieldValidator implements FieldValidator {

    private final static String requiredMessage =
            MBSClient.getInstance().getString(R.string.field_validation_error_is_required);
    private final static String requiredLengthMessage =
            MBSClient.getInstance().getString(R.string.field_validation_error_required_length);
    private final static String maxLengthMessage =
            MBSClient.getInstance().getString(R.string.field_validation_error_max_length_exceeded);
    /**
     * Matches empty or whitespace-only text, so "   " counts as missing.
     */
    private final static Pattern blankPattern = Pattern.compile("^\\s*$");

    /**
     * A result that carries a message and a severity. active starts true and singleLine starts
     * false.
     */
    public static class DefaultValidationResult implements ValidationResult {

        private boolean active = true;
        private boolean singleLine;
        private String message;
        private ValidationSeverity severity;

        public DefaultValidationResult(String message, ValidationSeverity severity) {
            this.message = message;
            this.severity = severity;
        }

        public boolean isActive() {
            return active;
        }

        public ValidationSeverity getSeverity() {
            return severity;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public String getMessage() {
            return this.message;
        }

        @Override
        public boolean isSingleLine() {
            return singleLine;
        }

        @Override
        public void setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
        }

    }

    /**
     * Empty text and text within the limit both pass. With maxLength 10, an 11-character value
     * gives an error whose message formats 10 into maxLengthMessage.
     */
    private DefaultValidationResult validateMaxLength(String value, int maxLength, Tooltip tooltip) {
        if (TextUtils.isEmpty(value) || value.length() <= maxLength) {
            return null;
        }

        String message = (tooltip != null && !TextUtils.isEmpty(tooltip.getMaxLengthError())) ?
                tooltip.getMaxLengthError() : String.format(maxLengthMessage, maxLength);
        return new DefaultValidationResult(message, ValidationResult.ValidationSeverity.ERROR);
    }

    /**
     * Returns an error when the text is missing, blank, or shorter than minLength. A null return
     * means the text passed.
     */
    private DefaultValidationResult validateRequired(FieldType type, String value, int minLength, Tooltip tooltip) {
        // Field shouldn't be validated against minLength
        // if it has empty value.
        // It will be validated against requiredness anyway
        boolean invalidLength = minLength > 0 && !TextUtils.isEmpty(value) && value.length() < minLength;
        boolean invalid = false;

        // An AMOUNT value must also parse to more than zero. Text that cannot be parsed falls back
        // to 0.0, so "abc" and "0" both fail.
        if(type == FieldType.AMOUNT){
            Double amount = ValueParser.parseLocaleAmount(value, Double.valueOf(0.0));
            invalid = Double.compare(amount.doubleValue(), 0.0) <= 0;
            invalid = invalid || TextUtils.isEmpty(value) || blankPattern.matcher(value).matches();
        }else{
            invalid = TextUtils.isEmpty(value) || blankPattern.matcher(value).matches();
        }

        if (invalid || invalidLength) {
            // For example, with minLength 3 and text "ab", invalidLength is true. Without a
            // tooltip message the result is requiredLengthMessage formatted with 3.
            String message = (tooltip != null && !TextUtils.isEmpty(tooltip.getRequiredError())) ?
                    tooltip.getRequiredError() :
                    /* return different message when invalidLength */
                    invalidLength ?
                            String.format(requiredLengthMessage, minLength) : requiredMessage;

            return new DefaultValidationResult(message, ValidationResult.ValidationSeverity.ERROR);
        }

        return null;
    }

    @Override
    public void validate(WidgetField field) {
        // The presence check depends on isModified, not on isRequired.
        DefaultValidationResult requiredValidationResult =
                field.isModified() ? validateRequired(field.getValueType(), field.getText(), field.getMinLength(), field.getTooltip()) : null;
        DefaultValidationResult maxLengthValidationResult =
                requiredValidationResult == null && field.getMaxLength() > 0 ?
                    validateMaxLength(field.getText(), field.getMaxLength(), field.getTooltip()) : null;

        // At most one of the two results is non-null, because the length check is skipped once the
        // first check fails.
        DefaultValidationResult validationResult = maxLengthValidationResult != null ?
                maxLengthValidationResult : requiredValidationResult;

        // The active flag of the field's previous result is copied to the new one, so a result set
        // inactive stays inactive when the field is validated again.
        if (validationResult != null && field.getValidationResult() != null) {
            validationResult.setActive(field.getValidationResult().isActive());
        }

        // A null result clears any earlier error on the field.
        field.setValidationResult(validationResult);
    }
}
