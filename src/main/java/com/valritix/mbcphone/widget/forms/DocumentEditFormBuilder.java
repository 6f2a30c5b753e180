/*
 * Extends the edit-form sync so that document fields also pick up per-structure tooltips, a
 * currency icon on amount fields, and server validation messages. When the form is filled from a
 * structure, the tooltips for that structure name are fetched from the user session first. Each
 * field is then processed by the overridden per-field step before the base class copies values in.
 * Subclasses decide which fields are amounts, build the form for a document and action id, and
 * supply the field listener.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.MessageGroups;
import com.valritix.mbcphone.structures.Tooltip;
import com.valritix.mbcphone.widget.fields.model.DefaultFieldValidator;
import com.valritix.mbcphone.widget.fields.model.FieldValidator;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.List;
import java.util.Map;

import listeners.FieldEventListener;

public abstract class DocumentEditFormBuilder extends EditFormBuilder {
    /**
     * Tooltips keyed by field name and reloaded on each structure sync; when null, tooltip
     * handling is skipped.
     */
    protected Map<String, Tooltip> tooltips;

    public abstract void buildForm(final BaseDocument document, final String actionId);

    @Override
    protected void syncFormDataWithStructure(final Map<String, WidgetField> formFields, final BaseStructure structure) {
        // Must be loaded before super runs, because the base loop calls
        // syncFormFieldWithStructure, which reads this map.
        tooltips = MBSClient.getInstance().getUserSession().getTooltips(structure.getStructureName());
        super.syncFormDataWithStructure(formFields, structure);
    }

    protected abstract boolean isAmountField(final WidgetField field);

    public abstract FieldEventListener getFieldsListener();

    protected void syncFormDataWithValidationResult(final Map<String, WidgetField> formFields,
                                                    final MessageGroups messageGroups) {
        // Group keys are field names, and groups for fields that are not on the form are skipped.
        for (Map.Entry<String, Map<MessageGroups.Notice.Severity, List<MessageGroups.Notice>>> group : messageGroups.getGroups().entrySet()) {
            final WidgetField field = formFields.get(group.getKey());
            if (field == null) continue;
            Map<MessageGroups.Notice.Severity, List<MessageGroups.Notice>> severityEntry = group.getValue();
            // ERROR notices take precedence over WARN, so a field that has both shows only its
            // errors.
            MessageGroups.Notice.Severity severity = MessageGroups.Notice.Severity.ERROR;
            if (!severityEntry.containsKey(severity)) severity = MessageGroups.Notice.Severity.WARN;
            List<MessageGroups.Notice> severityGroup = group.getValue().get(severity);
            StringBuilder messageText = new StringBuilder();
            // Notices of the chosen severity are joined by newlines; for example, two errors "A"
            // and "B" give "A\nB" with ERROR severity.
            for (MessageGroups.Notice notice : severityGroup) {
                if (messageText.length() > 0) messageText.append("\n");
                messageText.append(notice.getText());
            }
            field.setValidationResult(new DefaultFieldValidator.DefaultValidationResult(
                    messageText.toString(),
                    severity == MessageGroups.Notice.Severity.ERROR
                            ? FieldValidator.ValidationResult.ValidationSeverity.ERROR :
                            FieldValidator.ValidationResult.ValidationSeverity.WARNING));
        }
    }

    @Override
    protected void syncFormFieldWithStructure(final WidgetField widgetField, final BaseStructure structure) {
        if (isAmountField(widgetField)) {
            setupAmountField(widgetField);
        }
        // A tooltip can also cap the field length and set its length message; a maximum length of
        // zero or less leaves the length unchanged.
        if (tooltips != null) {
            final Tooltip tooltip = tooltips.get(widgetField.getName());
            if (tooltip != null) {
                widgetField.setHelpText(tooltip.getTooltipText());
                if (tooltip.getMaxLength() > 0) {
                    widgetField.setMaxLength(tooltip.getMaxLength());
                }
                if (tooltip.getMaxLengthError() != null) {
                    widgetField.setMaxLengthMessage(tooltip.getMaxLengthError());
                }
            }
            // Set even when the lookup found nothing, so a field without a tooltip gets null here.
            widgetField.setTooltip(tooltip);
        }
        // The base step runs last, loading list items and the field's value after the tooltip
        // settings.
        super.syncFormFieldWithStructure(widgetField, structure);
    }

    protected void setupAmountField(final WidgetField widgetField) {
        widgetField.setIconName(AccountUtils.getCurrentCurrencyLabel());
    }

}
