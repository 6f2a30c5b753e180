/*
 * Contract for validating a WidgetField: validate writes its outcome back to the field, and
 * ValidationResult carries the message, severity, active flag and single-line flag.
 */
package com.valritix.mbcphone.widget.fields.model;

public interface FieldValidator {

    public interface ValidationResult {
        public static enum ValidationSeverity {
            WARNING,
            ERROR
        }

        public boolean isActive();
        public ValidationSeverity getSeverity();
        public void setActive(boolean active);
        public String getMessage();
        public boolean isSingleLine();
        public void setSingleLine(boolean singleLine);
    }

    public void validate(WidgetField formField);
}
