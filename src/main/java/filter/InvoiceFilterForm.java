/*
 * Builds and runs an invoice filter panel with four inputs (payer, INN, period and an amount
 * range), kept in step with a shared InvoiceCriteria object. The criteria's document type picks
 * which pair of criteria properties backs each input: "OutgoingInvoice" uses one set, any other
 * value uses another. buildFields and applyFieldValues copy criteria into the fields, while
 * buildSummaries copies field values back into criteria and turns the non-empty ones into chips.
 * onChipRemoved clears the criteria behind a chip and notifies the listener, validateAmounts
 * rejects a maximum below the minimum, and onDictionaryClosed fills the payer from a dictionary
 * pick.
 */
package filter;

import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.ValueParser;
import app.criteria.InvoiceCriteria;
import app.util.DialogUtils;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.FieldGroupLayout;
import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filter form for invoices.
 */
public class InvoiceFilterForm extends FilterPanel {
    /**
     * Shared filter state read by the load helpers and written by buildSummaries and
     * onChipRemoved; its document type is checked on every access, so changing it switches which
     * properties those methods touch.
     */
    private InvoiceCriteria criteria;

    public InvoiceFilterForm(Fragment fragment, ViewGroup toggle, ViewGroup panel, InvoiceCriteria criteria) {
        super(fragment, toggle, panel);
        this.criteria = criteria;
    }

    /**
     * Dialog callback after a failed amount check: it clears only the minimum amount and then
     * refreshes the group layout so the view shows the changed field.
     */
    private static void resetAmountRange(FieldGroup subgroupField, FieldGroupLayout amountLayout, Bundle data) {
        subgroupField.getField("MinAmount").setText(null);
        subgroupField.getField("MinAmount").setMultiSelect(true);
        amountLayout.refreshState();
    }

    /**
     * For outgoing invoices the range comes from the sender (minimum) and receiver (maximum)
     * properties; otherwise from note and comment. A null property leaves the matching field
     * empty.
     */
    private void loadAmountRange(FieldGroup subgroupField) {
        String from;
        String to;

        // This property choice must match the one in buildSummaries and onChipRemoved, or saved
        // amounts would be read back from other criteria properties.
        if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
            from = criteria.getSender();
            to = criteria.getReceiver();

        } else {
            from = criteria.getNote();
            to = criteria.getComment();
        }

        subgroupField.getField("MinAmount").setText(from);
        subgroupField.getField("MaxAmount").setText(to);
    }

    private void loadInnField(WidgetField formField) {
        // Outgoing invoices keep the INN in the date property, all others in the account property.
        String inn = "OutgoingInvoice".equals(criteria.getDocumentType()) ? criteria.getDate() : criteria.getAccount();
        formField.setText(inn);
    }

    /**
     * Sets both caption and value, so the caption given in buildFields is always replaced:
     * outgoing invoices show the payer caption with the number property, others the customer name
     * caption with the bank property.
     */
    private void loadPayerField(WidgetField formField) {
        String caption;
        String value;

        if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
            caption = getString(R.string.payer);
            value = criteria.getNumber();
        } else {
            caption = getString(R.string.customer_name);
            value = criteria.getBank();
        }

        formField.setCaption(caption);
        formField.setText(value);
    }

    /**
     * The field text holds the period type name and the start and end dates go in as secondary
     * values; outgoing invoices map type, start and end to periodFrom, periodTo and status, others
     * to periodUnit, currency and amount.
     */
    private void loadPeriodField(PeriodField formField) {
        String periodType;
        String periodFrom;
        String periodTo;

        if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
            periodType = criteria.getPeriodFrom();
            periodFrom = criteria.getPeriodTo();
            periodTo = criteria.getStatus();

        } else {
            periodType = criteria.getPeriodUnit();
            periodFrom = criteria.getCurrency();
            periodTo = criteria.getAmount();
        }

        formField.setText(periodType);
        // getStartDate and getEndDate must already be set on the field, which buildFields does
        // before calling this.
        formField.getStartDate().setSecondaryValue(periodFrom);
        formField.getEndDate().setSecondaryValue(periodTo);
    }

    @Override
    public void onChipRemoved(String fieldId) {
        // Chip ids match the field names given in buildFields; an unknown id changes no criteria
        // but still notifies the listener.
        switch (fieldId) {
            case "Period":
                if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
                    // Removing the period chip resets the type to the PERIOD option rather than
                    // null and clears both dates.
                    criteria.setPeriodFrom(PeriodField.PeriodType.PERIOD.toString());
                    criteria.setPeriodTo(null);
                    criteria.setStatus(null);

                } else {
                    criteria.setPeriodUnit(PeriodField.PeriodType.PERIOD.toString());
                    criteria.setCurrency(null);
                    criteria.setAmount(null);
                }
                break;
            case "Payer":
                if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
                    criteria.setNumber(null);
                } else {
                    criteria.setBank(null);
                }
                break;
            case "INN":
                if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
                    criteria.setDate(null);
                } else {
                    criteria.setAccount(null);
                }
                break;
            case "AmountRange":
                if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
                    criteria.setSender(null);
                    criteria.setReceiver(null);
                } else {
                    criteria.setNote(null);
                    criteria.setComment(null);
                }
                break;
        }
        // The listener is optional, so the criteria are cleared even when nobody is notified.
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    @Override
    protected List<FormItem> buildFields() {
        // Dictionary field whose label "RemoteCorresp" is the dictionary name that
        // onDictionaryClosed checks before writing into this field.
        WidgetField payerField = new WidgetField();
        payerField.setName("Payer");
        payerField.setCaption(getString(R.string.receiver_label));
        payerField.setValueType(FieldType.STRING);
        payerField.setType(WidgetField.WidgetType.DICTIONARY);
        payerField.setLabel("RemoteCorresp");
        payerField.setRequired(false);
        payerField.setVisible(true);
        payerField.setEnabled(true);
        payerField.setEditable(false);
        payerField.setScale(1);
        loadPayerField(payerField);

        WidgetField innField = new WidgetField();
        innField.setName("INN");
        innField.setCaption(getString(R.string.INN));
        innField.setValueType(FieldType.DIGITS);
        innField.setType(WidgetField.WidgetType.EDIT_TEXT);
        innField.setVisible(true);
        innField.setEnabled(true);
        innField.setEditable(false);
        // The INN input takes digits only, at most 12 of them.
        innField.setMaxLength(12);
        loadInnField(innField);

        PeriodField periodField = new PeriodField();
        periodField.setText(null);
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        periodField.addPeriodType(PeriodField.PeriodType.PERIOD)
                .addPeriodType(PeriodField.PeriodType.TODAY)
                .addPeriodType(PeriodField.PeriodType.WEEK)
                .addPeriodType(PeriodField.PeriodType.MONTH);
        periodField.setVisible(true);
        periodField.setEnabled(false);

        // Start and end date fields are attached before loadPeriodField runs, because that helper
        // writes straight into them.
        PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
        startDateField.setSecondaryValue(null);
        PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
        endDateField.setSecondaryValue(null);
        periodField.setStartDate(startDateField);
        periodField.setEndDate(endDateField);
        loadPeriodField(periodField);

        WidgetField minAmountField = new WidgetField();
        minAmountField.setName("MinAmount");
        minAmountField.setCaption(getString(R.string.min_amount_label));
        minAmountField.setValueType(FieldType.AMOUNT);
        minAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        minAmountField.setVisible(true);
        minAmountField.setEnabled(true);
        minAmountField.setEditable(false);

        WidgetField maxAmountField = new WidgetField();
        maxAmountField.setName("MaxAmount");
        maxAmountField.setCaption(getString(R.string.max_amount_label));
        maxAmountField.setValueType(FieldType.AMOUNT);
        maxAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        maxAmountField.setVisible(true);
        maxAmountField.setEnabled(true);
        maxAmountField.setEditable(false);

        // Both amount fields join the group before loadAmountRange, which looks them up by name
        // and would find nothing otherwise.
        FieldGroup amountRangeGroup = new FieldGroup("AmountRange");
        amountRangeGroup.addField(minAmountField);
        amountRangeGroup.addField(maxAmountField);
        loadAmountRange(amountRangeGroup);

        // Fields are returned in display order: payer, INN, period, amount range.
        List<FormItem> fieldsList = new ArrayList<>();
        fieldsList.add(payerField);
        fieldsList.add(innField);
        fieldsList.add(periodField);
        fieldsList.add(amountRangeGroup);

        return fieldsList;
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        // The period chip is held apart so it can be put first whatever order the field map
        // iterates in.
        List<FilterChip> chips = new ArrayList<>();
        FilterChip periodChip = null;

        // Each pass writes the field value back into criteria even when empty, so a cleared field
        // also clears its criteria property.
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Payer":
                    WidgetField formField = ((BaseFieldView) entry.getValue()).getFormField();

                    String payer = formField.getText();
                    if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
                        criteria.setNumber(payer);
                    } else {
                        criteria.setBank(payer);
                    }

                    if (!TextUtils.isEmpty(payer)) {
                        chips.add(new FilterChip(entry.getKey(), payer));
                    }
                    break;
                case "INN":
                    formField = ((BaseFieldView) entry.getValue()).getFormField();

                    String inn = formField.getText();
                    if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
                        criteria.setDate(inn);
                    } else {
                        criteria.setAccount(inn);
                    }

                    if (!TextUtils.isEmpty(inn)) {
                        chips.add(new FilterChip(entry.getKey(), inn));
                    }
                    break;
                case "Period":
                    // The period field's secondary values hold dates as strings of long numbers,
                    // which are parsed below for display.
                    PeriodField periodField = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    String startDate = periodField.getStartDate().getSecondaryValue();
                    String endDate = periodField.getEndDate().getSecondaryValue();
                    if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
                        criteria.setPeriodFrom(periodField.getText());
                        criteria.setPeriodTo(startDate);
                        criteria.setStatus(endDate);
                    } else {
                        criteria.setPeriodUnit(periodField.getText());
                        criteria.setCurrency(startDate);
                        criteria.setAmount(endDate);
                    }

                    // A chip is made if either end is set; the missing end shows as "...". For
                    // example, an empty start and an end of some millisecond value give "... - "
                    // followed by that formatted date.
                    if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {
                        // A start value that is not a valid long makes Long.parseLong throw
                        // NumberFormatException and ends the whole summary build.
                        String from = TextUtils.isEmpty(startDate) ? "..." : DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(startDate)));
                        String to = TextUtils.isEmpty(endDate) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(endDate));
                        periodChip = new FilterChip(entry.getKey(), String.format("%s - %s", from, to));
                    }
                    break;
                case "AmountRange":
                    // The amount range view is a FieldGroupLayout, not a BaseFieldView, so its
                    // values are read through the subgroup instead.
                    FieldGroup subgroupField = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    String startAmount = subgroupField.getField("MinAmount").getText();
                    String endAmount = subgroupField.getField("MaxAmount").getText();

                    if ("OutgoingInvoice".equals(criteria.getDocumentType())) {
                        criteria.setSender(startAmount);
                        criteria.setReceiver(endAmount);
                    } else {
                        criteria.setNote(startAmount);
                        criteria.setComment(endAmount);
                    }

                    // Like the period chip, a one-sided range shows "..." for the open end, e.g. a
                    // minimum of 1000 and no maximum gives the formatted 1000 followed by " -
                    // ...".
                    if (!TextUtils.isEmpty(startAmount) || !TextUtils.isEmpty(endAmount)) {
                        String from = TextUtils.isEmpty(startAmount) ? "..." : AmountFormatter.formatString(startAmount);
                        String to = TextUtils.isEmpty(endAmount) ? "..." : AmountFormatter.formatString(endAmount);
                        chips.add(new FilterChip(entry.getKey(), String.format("%s - %s", from, to)));
                    }
                    break;
            }
        }

        // Inserted at index 0 so the period chip always leads the list.
        if (periodChip != null) {
            chips.add(0, periodChip);
        }

        return chips;
    }

    @Override
    protected boolean validateAmounts() {
        // A form without an amount range view passes validation.
        FieldGroupLayout amountRangeLayout = (FieldGroupLayout) fieldViews.get("AmountRange");
        if (amountRangeLayout != null) {
            FieldGroup subgroupField = amountRangeLayout.getSubgroupField();
            String minAmount = subgroupField.getField("MinAmount").getText();
            String maxAmount = subgroupField.getField("MaxAmount").getText();

            // Only a range with both ends set is compared; a single bound always passes.
            if (!TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty(maxAmount)) {
                // Text that cannot be parsed counts as 0.00, so a maximum of "abc" with a minimum
                // of "5" compares 0.0 against 5.0 and fails.
                double min = ValueParser.asDouble(minAmount, 0.00);
                double max = ValueParser.asDouble(maxAmount, 0.00);

                // Equal amounts pass; only a maximum strictly below the minimum, such as min 500
                // and max 100, shows the dialog and returns false.
                if (Double.compare(max, min) < 0) {
                    String dialogMessage = fragment.getString(R.string.min_amount_must_less_then_max_amount);
                    // The dialog's callback runs resetAmountRange with the same subgroup and
                    // layout, clearing the minimum once the user closes the tooltip.
                    DialogUtils.showTooltipWithListener(
                            (AppCompatActivity) fragment.getActivity(), dialogMessage, data -> resetAmountRange(subgroupField, amountRangeLayout, data));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDictionaryClosed(Bundle data) {
        String dictName = data.getString("DictionaryName");
        // Results without a dictionary name are ignored.
        if (dictName == null) return;

        ContentValues dictItem = data.getParcelable("DictionaryItemData");
        if ("RemoteCorresp".equals(dictName)) {
            // A chosen dictionary item supplies its short name; without an item, the free text in
            // the bundle is used.
            String payer = dictItem != null ? dictItem.getAsString("NameShort") : data.getString("Text");
            BaseFieldView payerView = (BaseFieldView) fieldViews.get("Payer");
            // The payer view may be absent if the fields have not been built, in which case the
            // result is dropped.
            if (payerView != null) {
                payerView.getFormField().setText(payer);
                payerView.updateVisibility();
            }
        }
    }

    @Override
    protected void applyFieldValues() {
        // Re-reads every field from criteria, for example after onChipRemoved has cleared some of
        // it.
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Period":
                    loadPeriodField((PeriodField) ((BaseFieldView) entry.getValue()).getFormField());
                    break;
                case "Payer":
                    loadPayerField(((BaseFieldView) entry.getValue()).getFormField());
                    break;
                case "INN":
                    loadInnField(((BaseFieldView) entry.getValue()).getFormField());
                    break;
                // The amount group refreshes itself and then skips updateVisibility, since its
                // view is not a BaseFieldView and the cast below would fail.
                case "AmountRange":
                    loadAmountRange(((FieldGroupLayout) entry.getValue()).getSubgroupField());
                    ((FieldGroupLayout) entry.getValue()).refreshState();
                    continue;
                // Views with other ids are skipped without a visibility update.
                default:
                    continue;
            }
            ((BaseFieldView) entry.getValue()).updateVisibility();
        }
    }
}
