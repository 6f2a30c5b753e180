/*
 * Filters a list of account restrictions or filings, working in one of two modes chosen by
 * filterData.getFilterType(). For "accountseizure" it reads and writes the restriction properties
 * of the SeizureRequest, and for any other value the filing properties. buildFields describes six
 * criteria filled from the request, and applyFieldValues reloads those values into the existing
 * views whenever the panel expands. buildSummaries copies the view values back into the request
 * and builds chips when the panel collapses, and onChipRemoved clears one criterion in the
 * request. Dictionary results come back through onDictionaryClosed, and validateAmounts stops
 * toggle while the minimum amount is above the maximum.
 */
package filter;

import app.criteria.SeizureRequest;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.ValueParser;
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
 * Фильтр списков поручений и ограничений по счёту.
 */
public class SeizureFilter extends FilterPanel {

    /**
     * Shared, mutable state between the two panel states: expanding reads from it, collapsing with
     * validation writes into it, and removing a chip clears part of it.
     */
    private SeizureRequest filterData;

    /**
     * The base class gets root as its container, used for the keyboard, transitions and chips.
     * container is the parent layout that receives the collapsed and expanded views.
     */
    public SeizureFilter(Fragment fragment, ViewGroup root, ViewGroup container, SeizureRequest filterData) {
        super(fragment, root, container);
        this.filterData = filterData;
    }

    /**
     * The list order sets the order of the expanded views. The names "Number", "FirstDict",
     * "WholeSeizures", "PossibleAccept", "Period" and "AmountRange" become fieldViews keys and
     * must match the cases in applyFieldValues, buildSummaries and onChipRemoved.
     */
    @Override
    protected List<FormItem> buildFields() {
        WidgetField field;

        field = new WidgetField();
        field.setName("Number");
        field.setValueType(FieldType.STRING);
        field.setType(WidgetField.WidgetType.EDIT_TEXT);
        field.setVisible(Boolean.TRUE);
        field.setRequired(true);
        field.setEditable(false);
        fillNumberField(field);

        // The caption, text, code and dictionary label are filled later by fillFirstDict according
        // to the filter type.
        WidgetField firstDictField = new WidgetField();
        firstDictField.setName("FirstDict");
        firstDictField.setValueType(FieldType.STRING);
        firstDictField.setType(WidgetField.WidgetType.DICTIONARY);
        firstDictField.setVisible(Boolean.TRUE);
        firstDictField.setEditable(false);
        firstDictField.setScale(1);
        firstDictField.setIconName(null);
        firstDictField.setRequired(true);
        fillFirstDict(firstDictField);

        WidgetField wholeSeizuresField = new WidgetField();
        wholeSeizuresField.setName("WholeSeizures");
        wholeSeizuresField.setCaption(getString(R.string.restriction_all_account_funds));
        wholeSeizuresField.setType(WidgetField.WidgetType.SWITCH);
        wholeSeizuresField.setVisible(Boolean.TRUE);
        fillWholeSeizuresField(wholeSeizuresField);

        final WidgetField acceptField = new WidgetField();
        acceptField.setName("PossibleAccept");
        acceptField.setCaption(getString(R.string.filing_accept));
        acceptField.setValueType(FieldType.STRING);
        acceptField.setType(WidgetField.WidgetType.DICTIONARY);
        // "FilingAccept" is passed as the dictionary name when this field opens its dictionary,
        // and applyDictionaryValue uses it to send the result back to PossibleAccept.
        acceptField.setLabel("FilingAccept");
        acceptField.setVisible(Boolean.TRUE);
        acceptField.setEditable(false);
        acceptField.setScale(1);
        acceptField.setRequired(true);
        fillAcceptField(acceptField);

        // Offers a custom period and three preset ranges. It is the only criterion not marked
        // required.
        PeriodField periodField = new PeriodField();
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        periodField.addPeriodType(PeriodField.PeriodType.PERIOD)
                .addPeriodType(PeriodField.PeriodType.TODAY)
                .addPeriodType(PeriodField.PeriodType.WEEK)
                .addPeriodType(PeriodField.PeriodType.MONTH);
        periodField.setVisible(Boolean.TRUE);
        periodField.setRequired(false);

        // onCallDatePicker and onSelectDate tell these parts apart by their classes,
        // StartDateField and EndDateField, not by these names.
        PeriodField.StartDateField startDatePart = new PeriodField.StartDateField("StartDatePeriod");
        PeriodField.EndDateField endDatePart = new PeriodField.EndDateField("EndDatePeriod");
        periodField.setStartDate(startDatePart);
        periodField.setEndDate(endDatePart);
        fillPeriodField(periodField);

        WidgetField minAmount = new WidgetField();
        minAmount.setName("MinAmount");
        minAmount.setCaption(getString(R.string.min_amount_label));
        minAmount.setValueType(FieldType.AMOUNT);
        minAmount.setType(WidgetField.WidgetType.EDIT_TEXT);
        minAmount.setVisible(Boolean.TRUE);
        minAmount.setRequired(true);
        minAmount.setEditable(false);

        WidgetField maxAmount = new WidgetField();
        maxAmount.setName("MaxAmount");
        maxAmount.setCaption(getString(R.string.max_amount_label));
        maxAmount.setValueType(FieldType.AMOUNT);
        maxAmount.setType(WidgetField.WidgetType.EDIT_TEXT);
        maxAmount.setVisible(Boolean.TRUE);
        maxAmount.setRequired(true);
        maxAmount.setEditable(false);

        // The group, not the two amount fields, gets the fieldViews entry "AmountRange", so its
        // view is used as a FieldGroupLayout.
        FieldGroup amountRange = new FieldGroup("AmountRange");
        amountRange.addField(minAmount);
        amountRange.addField(maxAmount);
        fillAmountRange(amountRange);

        List<FormItem> fields = new ArrayList<>();
        fields.add(field);
        fields.add(firstDictField);
        fields.add(wholeSeizuresField);
        fields.add(acceptField);
        fields.add(periodField);
        fields.add(amountRange);
        return fields;
    }

    /**
     * Заполнение поля номера поручения.
     */
    private void fillNumberField(WidgetField field) {
        // Chooses the caption and stored number by filter type, so the same field edits either the
        // restriction number or the filing number.
        String required;
        String data;
        if ("accountseizure".equals(filterData.getFilterType())) {
            required = getString(R.string.restriction_number);
            data = filterData.getRestrictionNumber();
        } else {
            required = getString(R.string.filing_number);
            data = filterData.getFilingNumber();
        }
        field.setCaption(required);
        field.setText(data);
    }

    /**
     * Заполнение поля выбора периода.
     */
    private void fillPeriodField(PeriodField periodField) {
        // The period's text holds the period type. The parts' secondary values hold the dates as
        // epoch-millisecond strings, which buildSummaries and the date picker parse.
        PeriodField.PeriodPartField startDate = periodField.getStartDate();
        PeriodField.PeriodPartField endDate = periodField.getEndDate();

        String type;
        String startString;
        String endString;

        if ("accountseizure".equals(filterData.getFilterType())) {
            type = filterData.getRestrictionPeriodType();
            startString = filterData.getRestrictionStartDate();
            endString = filterData.getRestrictionEndDate();
        } else {
            type = filterData.getFilingPeriodType();
            startString = filterData.getFilingStartDate();
            endString = filterData.getFilingEndDate();
        }
        periodField.setText(type);
        startDate.setSecondaryValue(startString);
        endDate.setSecondaryValue(endString);
    }

    /**
     * Заполнение критерия Возможность акцепта по поручению.
     */
    private void fillAcceptField(WidgetField acceptField) {
        // In "accountseizure" mode only the label is hidden and the text is left unchanged.
        // Otherwise the readable text goes into text and the raw code into emptyText, which
        // buildSummaries reads back as the code.
        if ("accountseizure".equals(filterData.getFilterType())) {
            acceptField.setLabelVisible(false);
        } else {
            acceptField.setLabelVisible(true);
            acceptField.setText(acceptValueText(filterData.getFilingAccept()));
            acceptField.setEmptyText(filterData.getFilingAccept());
        }
    }

    /**
     * Заполнение критерия WholeSeizures.
     */
    private void fillWholeSeizuresField(WidgetField wholeSeizures) {
        // Shown and filled only in "accountseizure" mode. The text holds the switch state as a
        // code, and "1" is what produces a chip.
        if ("accountseizure".equals(filterData.getFilterType())) {
            wholeSeizures.setLabelVisible(true);
            wholeSeizures.setText(filterData.getWholeSeizures());
        } else {
            wholeSeizures.setLabelVisible(false);
        }
    }

    /**
     * Применение значения, выбранного в справочнике.
     *
     * @param dictionaryName название справочника.
     * @param dictionaryData данные, выбранные в справочнике.
     */
    private void applyDictionaryValue(String dictionaryName, ContentValues dictionaryData) {
        // Puts the item's Description into text and its Value code into emptyText. FilingAccept
        // goes to PossibleAccept, both FilingDocumentType and RestrictionActionSign go to
        // FirstDict, and any other name is ignored. A missing view ends the method with no change.
        String name = dictionaryData.getAsString("Description");
        String code = dictionaryData.getAsString("Value");
        switch (dictionaryName) {
            case "FilingAccept": {
                BaseFieldView possibleAccept = (BaseFieldView) fieldViews.get("PossibleAccept");
                if (possibleAccept == null) {
                    return;
                }
                WidgetField dictionaryField = possibleAccept.getFormField();
                dictionaryField.setText(name);
                dictionaryField.setEmptyText(code);
                possibleAccept.updateVisibility();
                break;
            }
            case "FilingDocumentType":
            case "RestrictionActionSign": {
                BaseFieldView firstDict = (BaseFieldView) fieldViews.get("FirstDict");
                if (firstDict == null) {
                    return;
                }
                WidgetField dictionaryField = firstDict.getFormField();
                dictionaryField.setText(name);
                dictionaryField.setEmptyText(code);
                firstDict.updateVisibility();
                break;
            }
        }
    }

    @Override
    public void onDictionaryClosed(Bundle args) {
        // The name comes from the DictionaryName key, which onCallDictionary fills with the
        // field's label. Nothing happens if the name or the item data is missing.
        String dictionaryName = args.getString("DictionaryName");

        ContentValues dictionaryData = args.getParcelable("DictionaryItemData");
        if (dictionaryName != null && dictionaryData != null) {
            applyDictionaryValue(dictionaryName, dictionaryData);
        }
    }

    /**
     * Тип документов, в который входит поручение.
     *
     * @param filingDocumentType тип документов.
     * @return пользовательское описание типа документа для критерия поиска.
     */
    private String filingTypeLabel(String filingDocumentType) {
        // Null becomes an empty string because a switch on a null String throws
        // NullPointerException. Empty or unknown codes fall through to the "all" label.
        if (filingDocumentType == null) {
            filingDocumentType = "";
        }
        switch (filingDocumentType) {
            case "COLLECTION_ORDER":
                return getString(R.string.filing_type_variant3);
            case "BANK_ORDER":
                return getString(R.string.filing_type_variant2);
            case "PAYMENT_ORDER":
                return getString(R.string.filing_type_variant0);
            case "PAYMENT_REQUEST":
                return getString(R.string.filing_type_variant1);
            default:
                return getString(R.string.label_all);
        }
    }

    /**
     * Возможность акцепта поручения в понятной форме для отображения.
     *
     * @param filingAccept код возможность акцепта.
     * @return описание возможности акцепта.
     */
    private String acceptLabel(String filingAccept) {
        // "1" and "0" put the lowercased variant text into the chip format string, and any other
        // value, including null, gives the not-specified text. toLowerCase uses the default
        // locale.
        if ("1".equals(filingAccept)) {
            String fromRes = getString(R.string.filing_accept_variant1);
            return fragment.getString(R.string.filing_accept_variant_chip, fromRes.toLowerCase());
        }
        if  ("0".equals(filingAccept)) {
            String fromRes = getString(R.string.filing_accept_variant2);
            return fragment.getString(R.string.filing_accept_variant_chip, fromRes.toLowerCase());
        }
        return getString(R.string.not_specified);
    }

    /**
     * Значение для поля без учета чипа.
     */
    private String acceptValueText(String filingAccept) {
        // Same mapping as acceptLabel but without the chip wrapping; used as the field's display
        // text.
        return getString("1".equals(filingAccept) ? R.string.filing_accept_variant1
                : "0".equals(filingAccept) ? R.string.filing_accept_variant2 : R.string.not_specified);
    }

    /**
     * Действие по ограничению.
     *
     * @param actionSign код действия по ограничению.
     * @return описание действия по ограничению для отображения пользователю.
     */
    private String restrictionSignText(String actionSign) {
        // "1" and "0" pick their own texts, and every other value, including null, maps to
        // variant2.
        return getString("1".equals(actionSign) ? R.string.restriction_action_sign_variant1
                : "0".equals(actionSign) ? R.string.restriction_action_sign_variant0 : R.string.restriction_action_sign_variant2);
    }

    /**
     * Заполнение первого справочного поля: действие по ограничению или тип документа.
     */
    private void fillFirstDict(WidgetField field) {
        // The label set here decides which dictionary opens and which case in applyDictionaryValue
        // handles the result, and emptyText carries the raw code.
        String caption;
        String text;
        String emptyText;
        String label;
        if ("accountseizure".equals(filterData.getFilterType())) {
            caption = getString(R.string.restriction_action_sign);
            text = restrictionSignText(filterData.getRestrictionActionSign());
            emptyText = filterData.getRestrictionActionSign();
            label = "RestrictionActionSign";
        } else {
            caption = getString(R.string.filing_type);
            text = filingTypeLabel(filterData.getFilingDocumentType());
            emptyText = filterData.getFilingDocumentType();
            label = "FilingDocumentType";
        }
        field.setCaption(caption);
        field.setText(text);
        field.setEmptyText(emptyText);
        field.setLabel(label);
    }

    /**
     * Changes only filterData, not the field views. The views pick up the cleared values on the
     * next expand through applyFieldValues. The listener is notified for any name, including ones
     * that match no case.
     */
    @Override
    public void onChipRemoved(String name) {
        switch (name) {
            case "Period":
                if ("accountseizure".equals(filterData.getFilterType())) {
                    // Removing the period chip resets the type to PERIOD and clears both dates,
                    // instead of setting the type to null.
                    filterData.setRestrictionPeriodType(PeriodField.PeriodType.PERIOD.toString());
                    filterData.setRestrictionStartDate(null);
                    filterData.setRestrictionEndDate(null);
                } else {
                    filterData.setFilingPeriodType(PeriodField.PeriodType.PERIOD.toString());
                    filterData.setFilingStartDate(null);
                    filterData.setFilingEndDate(null);
                }
                break;
            case "PossibleAccept":
                // Cleared in both modes, although only the filing mode uses it.
                filterData.setFilingAccept(null);
                break;
            case "FirstDict":
                if ("accountseizure".equals(filterData.getFilterType())) {
                    filterData.setRestrictionActionSign(null);
                } else {
                    filterData.setFilingDocumentType(null);
                }
                break;
            case "WholeSeizures":
                // Set to "0" rather than null, which buildSummaries treats as no chip.
                filterData.setWholeSeizures("0");
                break;
            case "AmountRange":
                if ("accountseizure".equals(filterData.getFilterType())) {
                    filterData.setRestrictionMinAmount(null);
                    filterData.setRestrictionMaxAmount(null);
                } else {
                    filterData.setFilingMinAmount(null);
                    filterData.setFilingMaxAmount(null);
                }
                break;
            case "Number":
                if ("accountseizure".equals(filterData.getFilterType())) {
                    filterData.setRestrictionNumber(null);
                } else {
                    filterData.setFilingNumber(null);
                }
                break;
        }
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        // Walks fieldViews in insertion order, so chips follow the field order, except that the
        // period chip moves to the front. Each case writes the view's value into filterData before
        // deciding on a chip, which is how collapsing with validation saves edits; toggle(false)
        // skips this.
        List<FilterChip> chips = new ArrayList<>();
        FilterChip periodChip = null;
        for (Map.Entry<String, View> fieldPair : fieldViews.entrySet()) {
            switch (fieldPair.getKey()) {
                case "Number":
                    String fieldValue = ((BaseFieldView) fieldPair.getValue()).getFormField().getText();
                    if ("accountseizure".equals(filterData.getFilterType())) {
                        filterData.setRestrictionNumber(fieldValue);
                    } else {
                        filterData.setFilingNumber(fieldValue);
                    }
                    // An empty number is still written to filterData but produces no chip.
                    if (!TextUtils.isEmpty(fieldValue)) {
                        chips.add(new FilterChip(fieldPair.getKey(), fieldValue));
                    }
                    break;
                case "FirstDict": {
                    WidgetField dictionaryField = ((BaseFieldView) fieldPair.getValue()).getFormField();
                    String type = dictionaryField.getText();
                    String typeCode  = dictionaryField.getEmptyText();

                    if ("accountseizure".equals(filterData.getFilterType())) {
                        filterData.setRestrictionActionSign(typeCode);
                    } else {
                        filterData.setFilingDocumentType(typeCode);
                    }

                    // A chip needs both the display text and the code. Example: the "all" label
                    // with a null code is stored as null and shows no chip.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(typeCode)) {
                        chips.add(new FilterChip(fieldPair.getKey(), type));
                    }
                    break;
                }
                case "WholeSeizures":
                    if ("accountseizure".equals(filterData.getFilterType())) {
                        String text = ((BaseFieldView) fieldPair.getValue()).getFormField().getText();
                        filterData.setWholeSeizures(text);
                        if ("1".equals(text)) {
                            chips.add(new FilterChip(fieldPair.getKey(), getString(R.string.restriction_all_account_funds)));
                        }
                    }
                    break;
                case "AmountRange":
                    FieldGroup amountRange = ((FieldGroupLayout) fieldPair.getValue()).getSubgroupField();
                    String minAmount = amountRange.getField("MinAmount").getText();
                    String maxAmount = amountRange.getField("MaxAmount").getText();

                    if ("accountseizure".equals(filterData.getFilterType())) {
                        filterData.setRestrictionMinAmount(minAmount);
                        filterData.setRestrictionMaxAmount(maxAmount);
                    } else {
                        filterData.setFilingMinAmount(minAmount);
                        filterData.setFilingMaxAmount(maxAmount);
                    }

                    // Either bound is enough for a chip, and a missing side shows "...". Example:
                    // min "100" with an empty max gives the formatted 100, then " - ...".
                    if (!TextUtils.isEmpty(minAmount) || !TextUtils.isEmpty(maxAmount)) {
                        String minAmountLabel = minAmount;
                        if (TextUtils.isEmpty(minAmountLabel)) {
                            minAmountLabel = "...";
                        } else {
                            minAmountLabel = AmountFormatter.formatString(minAmountLabel);
                        }

                        String maxAmountLabel = maxAmount;
                        if (TextUtils.isEmpty(maxAmountLabel)) {
                            maxAmountLabel = "...";
                        } else {
                            maxAmountLabel = AmountFormatter.formatString(maxAmountLabel);
                        }

                        chips.add(new FilterChip(fieldPair.getKey(), String.format("%s - %s", minAmountLabel, maxAmountLabel)));
                    }
                    break;
                case "PossibleAccept":
                    // Acceptance is stored and shown as a chip for every filter type other than
                    // "accountseizure". For that type filingAccept keeps its previous value.
                    if (!"accountseizure".equals(filterData.getFilterType())) {
                        String code = ((BaseFieldView) fieldPair.getValue()).getFormField().getEmptyText();
                        filterData.setFilingAccept(code);
                        if (!TextUtils.isEmpty(code)) {
                            chips.add(new FilterChip(fieldPair.getKey(), acceptLabel(code)));
                        }
                    }
                    break;
                case "Period": {
                    PeriodField periodField = (PeriodField) ((BaseFieldView) fieldPair.getValue()).getFormField();
                    String startValue = periodField.getStartDate().getSecondaryValue();
                    String endValue = periodField.getEndDate().getSecondaryValue();

                    if ("accountseizure".equals(filterData.getFilterType())) {
                        filterData.setRestrictionPeriodType(periodField.getText());
                        filterData.setRestrictionStartDate(startValue);
                        filterData.setRestrictionEndDate(endValue);
                    } else {
                        filterData.setFilingPeriodType(periodField.getText());
                        filterData.setFilingStartDate(startValue);
                        filterData.setFilingEndDate(endValue);
                    }

                    if (!TextUtils.isEmpty(startValue) || !TextUtils.isEmpty(endValue)) {
                        String startLabel = startValue;
                        if (TextUtils.isEmpty(startLabel)) {
                            startLabel = "...";
                        } else {
                            // The stored strings are parsed as epoch milliseconds, and non-numeric
                            // text throws NumberFormatException.
                            startLabel = DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(startValue)));
                        }
                        String endLabel = endValue;
                        if (TextUtils.isEmpty(endLabel)) {
                            endLabel = "...";
                        } else {
                            endLabel = DateUtils.formatDateOrPlaceholder(Long.parseLong(endValue));
                        }
                        periodChip = new FilterChip(fieldPair.getKey(), String.format("%s - %s", startLabel, endLabel));
                    }
                    break;
                }
            }
        }
        if (periodChip != null) {
            // Putting the chip at index 0 makes the period the first chip whatever its position in
            // the field order.
            chips.add(0, periodChip);
        }
        return chips;
    }

    /**
     * Сброс минимальной суммы после предупреждения о неверном диапазоне.
     */
    private static void resetAmountRange(FieldGroup amountRange, FieldGroupLayout amountRangeLayout, Bundle dialogArgs) {
        amountRange.getField("MinAmount").setText(null);
        amountRange.getField("MinAmount").setMultiSelect(true);
        amountRangeLayout.refreshState();
    }

    /**
     * Заполнение диапазона значений для фильтрации по сумме платежа.
     */
    private void fillAmountRange(FieldGroup amountRange) {
        // Reads the pair of amounts that matches the filter type; null values leave the fields
        // empty.
        String startAmount;
        String endAmount;
        if ("accountseizure".equals(filterData.getFilterType())) {
            startAmount = filterData.getRestrictionMinAmount();
            endAmount = filterData.getRestrictionMaxAmount();
        } else {
            startAmount = filterData.getFilingMinAmount();
            endAmount = filterData.getFilingMaxAmount();
        }

        amountRange.getField("MinAmount").setText(startAmount);
        amountRange.getField("MaxAmount").setText(endAmount);
    }

    @Override
    protected void applyFieldValues() {
        for (Map.Entry<String, View> fieldPair : fieldViews.entrySet()) {
            switch (fieldPair.getKey()) {
                case "Number":
                    fillNumberField(((BaseFieldView) fieldPair.getValue()).getFormField());
                    ((BaseFieldView) fieldPair.getValue()).updateVisibility();
                    break;
                case "AmountRange":
                    fillAmountRange(((FieldGroupLayout) fieldPair.getValue()).getSubgroupField());
                    ((FieldGroupLayout) fieldPair.getValue()).refreshState();
                    break;
                case "FirstDict":
                    fillFirstDict(((BaseFieldView) fieldPair.getValue()).getFormField());
                    ((BaseFieldView) fieldPair.getValue()).updateVisibility();
                    break;
                case "PossibleAccept":
                    fillAcceptField(((BaseFieldView) fieldPair.getValue()).getFormField());
                    ((BaseFieldView) fieldPair.getValue()).updateVisibility();
                    break;
                case "WholeSeizures":
                    fillWholeSeizuresField(((BaseFieldView) fieldPair.getValue()).getFormField());
                    ((BaseFieldView) fieldPair.getValue()).updateVisibility();
                    break;
                case "Period":
                    fillPeriodField((PeriodField) ((BaseFieldView) fieldPair.getValue()).getFormField());
                    ((BaseFieldView) fieldPair.getValue()).updateVisibility();
                    break;
            }
        }
    }

    @Override
    protected boolean validateAmounts() {
        // Without an "AmountRange" view, or unless both amounts are non-empty, the check passes.
        // Both texts are parsed by ValueParser.asDouble with 0.0 as the second argument.
        FieldGroupLayout layout = (FieldGroupLayout) fieldViews.get("AmountRange");
        if (layout != null) {
            FieldGroup amountRange = layout.getSubgroupField();
            String minAmount = amountRange.getField("MinAmount").getText();
            String maxAmount = amountRange.getField("MaxAmount").getText();
            if (!TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty(maxAmount)) {
                double minAmountValue = ValueParser.asDouble(minAmount, 0.0);
                double maxAmountValue = ValueParser.asDouble(maxAmount, 0.0);
                // Equal bounds pass. For example, a minimum of 500 and a maximum of 100 is
                // rejected, while 100 and 100 is accepted. When fragment.getActivity() returns null, no
                // tooltip is shown and the method returns true.
                if (Double.compare(maxAmountValue, minAmountValue) < 0 && fragment.getActivity() != null) {
                    String text = fragment.getString(R.string.min_amount_must_less_then_max_amount);
                    // The listener resets the minimum once the tooltip is closed. Returning false
                    // makes toggle leave the state unchanged.
                    DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(), text, resultArgs -> SeizureFilter.resetAmountRange(amountRange, layout, resultArgs));
                    return false;
                }
            }
        }
        return true;
    }
}
