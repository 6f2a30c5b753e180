/*
 * Shows a filter form for an account's payment list, copies its values to and from a shared
 * PaymentFilterParams, and turns the active values into removable chips. The flow is: buildFields
 * creates the form models from the filter; applyFieldValues pushes filter values back into the
 * built views; buildSummaries reads the views into the filter and makes chips; and onChipRemoved,
 * onDictionaryClosed and onChange edit the filter or views in response to the user. Views are
 * found through fieldViews by field name, so each name string here must match the name set in
 * buildFields. Simplified filters get only the period and amount range.
 */
package filter;

import app.util.DialogUtils;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.ValueParser;
import app.criteria.PaymentFilterParams;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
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

public class PaymentFilterFields extends FilterPanel {

    /**
     * Shared filter state: buildFields and applyFieldValues read it, while buildSummaries,
     * onChipRemoved and applyDictionaryValue write it.
     */
    private PaymentFilterParams filter;
    /**
     * Read once from the profile card; when true, the card-operations switch is left out of the
     * form.
     */
    private boolean hideCardOperations;
    /**
     * Its currency code decides which switches are hidden in buildFields, so it must be found for
     * the filter's account id.
     */
    private Account account;

    public PaymentFilterFields(Fragment fragment, ViewGroup layout, ViewGroup row, PaymentFilterParams filter) {
        super(fragment, layout, row);
        this.filter = filter;
        // The profile comes from the client's foreground state at construction time, so later
        // profile changes are not seen by this panel.
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getProfile();
        account = profile.getAccountById(filter.getAccountId());
        hideCardOperations = profile.getCard().isCardOperationsHidden();
    }

    @Override
    public void onDictionaryClosed(Bundle data) {
        // The dictionary result names the field it was opened for, and its selected item comes as
        // a parcelable under "DictionaryItemData".
        String fieldName = data.getString("DictionaryName");
        applyDictionaryValue(fieldName, data.getParcelable("DictionaryItemData"));

    }

    @Override
    public void onChange(View view) {
        // Every view passed here is assumed to be a BaseFieldView; only the NationalEquivalent
        // switch has a reaction, and other names are ignored.
        WidgetField widgetField = ((BaseFieldView)view).getFormField();
        switch (widgetField.getName()) {
            // отображение экавивалента влияет на доступность переоценки
            case "NationalEquivalent":
                // Animates the row showing or hiding, which happens when updateVisibility runs on
                // the next lines.
                TransitionManager.beginDelayedTransition(container);
                BaseFieldView fieldView = (BaseFieldView) fieldViews.get("Revaluation");
                // Switch fields hold "1" when on, so Revaluation is shown only while the
                // equivalent switch is on. Both rows are built only for non-simplified filters, so
                // the lookup finds a view whenever this case runs.
                fieldView.getFormField().setLabelVisible("1".equals(widgetField.getText()));
                fieldView.updateVisibility();
                break;
        }
    }

    @Override
    public void onChipRemoved(String code) {
        // Each chip code is a field name from buildFields. Removing a chip resets that field's
        // filter value to its neutral value; the views are refilled later from the filter, not
        // here.
        switch (code) {
            case "Period":
                // The period goes back to the free PERIOD type with no bounds, which
                // buildSummaries treats as no period chip.
                filter.setPeriodType(PeriodField.PeriodType.PERIOD.toString());
                filter.setStartDate("");
                filter.setEndDate("");
                break;
            case "AmountRange":
                filter.setMinAmount("");
                filter.setMaxAmount("");
                break;
            case "Receivers":
                filter.setReceivers("");
                break;
            case "OperationType":
                // Code 2 means "not set", as getOperationTypeText shows, and buildSummaries adds
                // no chip for it.
                filter.setOperationType(String.valueOf(2));
                break;
            case "PaymentPurpose":
                filter.setPaymentPurpose("");
                break;
            case "OnlyBudget":
                filter.setOnlyBudget("0");
                break;
            case "CardOperations":
                filter.setCardOperations("0");
                break;
            case "NationalEquivalent":
                filter.setNationalEquivalent("0");
                // Turning the equivalent off also changes whether Revaluation may be shown, so
                // that row is refreshed as well.
                refreshField("Revaluation");
                break;
            case "Revaluation":
                filter.setRevaluation("0");
                break;
        }
        // Notifies the owner only after the filter is updated, so it sees the reset values.
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    @Override
    protected List<FormItem> buildFields() {
        // The list order is the form order: Receivers (full mode only), Period, the amount range
        // group, and then the extra full-mode fields. That gives 2 entries in simplified mode and
        // 8 or 9 in full mode.
        List<FormItem> fields = new ArrayList<>();

        // название поставщика
        if (!filter.isSimplified()) {
            WidgetField field = new WidgetField();
            field.setName("Receivers");
            field.setCaption(getString(R.string.contractor_name));
            field.setValueType(FieldType.STRING);
            field.setType(WidgetField.WidgetType.EDIT_TEXT);
            field.setEnabled(true);
            field.setRequired(true);
            field.setEditable(true);
            field.setText(filter.getReceivers());
            fields.add(field);
        }

        // период
        PeriodField field = new PeriodField();
        // For a PeriodField the text holds the period type name, and the actual bounds are kept as
        // secondary values of its start and end subfields.
        field.setText(filter.getPeriodType());
        field.setName("Period");
        field.setValueType(FieldType.DATE);
        field.setType(WidgetField.WidgetType.PERIOD);

        // Offers free range, today, week and month as the period choices.
        field
                .addPeriodType(PeriodField.PeriodType.PERIOD)
                .addPeriodType(PeriodField.PeriodType.TODAY)
                .addPeriodType(PeriodField.PeriodType.WEEK)
                .addPeriodType(PeriodField.PeriodType.MONTH);

        field.setEnabled(true);

        field.setRequired(false);

        // Dates go in as the filter's stored strings; buildSummaries later parses them as longs.
        PeriodField.StartDateField sDate = new PeriodField.StartDateField("StartDatePeriod");
        sDate.setSecondaryValue(filter.getStartDate());
        PeriodField.EndDateField eDate = new PeriodField.EndDateField("EndDatePeriod");
        eDate.setSecondaryValue(filter.getEndDate());
        field.setStartDate(sDate);
        field.setEndDate(eDate);

        // диапазон суммы
        WidgetField field11 = new WidgetField();
        field11.setName("MinAmount");
        field11.setCaption(getString(R.string.min_amount_label));
        field11.setValueType(FieldType.AMOUNT);
        field11.setType(WidgetField.WidgetType.EDIT_TEXT);
        field11.setEnabled(true);
        field11.setRequired(true);
        field11.setEditable(true);
        field11.setText(filter.getMinAmount());
        WidgetField field12 = new WidgetField();
        field12.setName("MaxAmount");
        field12.setCaption(getString(R.string.max_amount_label));
        field12.setValueType(FieldType.AMOUNT);
        field12.setType(WidgetField.WidgetType.EDIT_TEXT);
        field12.setEnabled(true);
        field12.setRequired(true);
        field12.setEditable(true);
        field12.setText(filter.getMaxAmount());

        // The group's name is the fieldViews key and chip code used for both amounts, so the two
        // amounts share one chip and one reset.
        FieldGroup fgroup = new FieldGroup("AmountRange");
        fgroup.addField(field11);
        fgroup.addField(field12);

        // Period is added after Receivers but before the amount group, so in full mode the
        // receiver field comes first.
        fields.add(field);
        fields.add(fgroup);

        if (!filter.isSimplified()) {
            // вид операции
            WidgetField operationTypeField = new WidgetField();
            operationTypeField.setName("OperationType");
            operationTypeField.setCaption(getString(R.string.OperationType));
            operationTypeField.setValueType(FieldType.STRING);
            operationTypeField.setType(WidgetField.WidgetType.DICTIONARY);
            operationTypeField.setLabel("OperationType");
            operationTypeField.setVisible(true);
            operationTypeField.setRequired(false);
            operationTypeField.setReadOnly(true);
            // The visible text is the localized label, while the raw code is kept as the empty
            // text, which buildSummaries and applyDictionaryValue read back as the value.
            operationTypeField.setText(getOperationTypeText());
            operationTypeField.setEmptyText(filter.getOperationType());

            // назначение платежа
            WidgetField paymentPurposeField = new WidgetField();
            paymentPurposeField.setName("PaymentPurpose");
            paymentPurposeField.setCaption(getString(R.string.ground_label));
            paymentPurposeField.setValueType(FieldType.STRING);
            paymentPurposeField.setType(WidgetField.WidgetType.EDIT_TEXT);
            paymentPurposeField.setEnabled(true);
            paymentPurposeField.setRequired(true);
            paymentPurposeField.setEditable(true);
            paymentPurposeField.setText(filter.getPaymentPurpose());

            // только бюджетные платежи
            WidgetField onlyBudgetField = new WidgetField();
            onlyBudgetField.setName("OnlyBudget");
            onlyBudgetField.setCaption(getString(R.string.only_budget_payments_label));
            onlyBudgetField.setType(WidgetField.WidgetType.SWITCH);
            onlyBudgetField.setEnabled(true);
            // Switch values are the strings "1" for on and "0" for off, as chip removal and
            // buildSummaries assume.
            onlyBudgetField.setText(filter.getOnlyBudget());

            // скрыть бюджетные платежи для валют кроме рубля
            if (!"RUR".equals(account.getCurrency().getCode())) {
                // Hidden switches are still added to the form; they are hidden with
                // setLabelVisible(false), the same flag onChange sets for Revaluation.
                onlyBudgetField.setLabelVisible(false);
            }

            // операции по карте
            WidgetField cardOperationsField = new WidgetField();
            cardOperationsField.setName("CardOperations");
            cardOperationsField.setCaption(getString(R.string.card_operations_label));
            cardOperationsField.setType(WidgetField.WidgetType.SWITCH);
            cardOperationsField.setEnabled(true);
            cardOperationsField.setText(filter.getCardOperations());

            // показать национальный эвивалент для валют кроме рубля
            WidgetField nationalEquivalentField = new WidgetField();
            nationalEquivalentField.setName("NationalEquivalent");
            nationalEquivalentField.setCaption(getString(R.string.show_national_eqv_label));
            nationalEquivalentField.setType(WidgetField.WidgetType.SWITCH);
            nationalEquivalentField.setEnabled(true);
            nationalEquivalentField.setText(filter.getNationalEquivalent());
            nationalEquivalentField.setChangeHandler("no_matter_because_not_used");

            // скрыть показать национальный эвивалент для валюты-рубля
            if ("RUR".equals(account.getCurrency().getCode())) {
                nationalEquivalentField.setLabelVisible(false);
            }

            // переоценка; отображается только для валюты, не рубля и если включен национальный эвивалент
            WidgetField revaluationField = new WidgetField();
            revaluationField.setName("Revaluation");
            revaluationField.setCaption(getString(R.string.show_revaluation_label));
            revaluationField.setType(WidgetField.WidgetType.SWITCH);
            revaluationField.setEnabled(true);
            revaluationField.setText(filter.getRevaluation());

            // скрыть переоценка для валюты-рубля или если не включен национальный эвивалент
            if ("RUR".equals(account.getCurrency().getCode()) || "0".equals(filter.getNationalEquivalent())) {
                revaluationField.setLabelVisible(false);
            }

            // добавляем
            fields.add(operationTypeField);
            fields.add(paymentPurposeField);
            fields.add(onlyBudgetField);
            fields.add(nationalEquivalentField);
            fields.add(revaluationField);

            if (!hideCardOperations)
                fields.add(cardOperationsField);
        }

        return fields;
    }

    @Override
    protected void applyFieldValues() {

        // Copies filter values into the views that already exist, the reverse of buildSummaries.
        // Keys that are not built, such as the full-mode fields on a simplified filter, are never
        // visited.
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView)entry.getValue()).getFormField();
                    periodField.setText(filter.getPeriodType());
                    periodField.getStartDate().setSecondaryValue(filter.getStartDate());
                    periodField.getEndDate().setSecondaryValue(filter.getEndDate());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;

                case "Receivers":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(filter.getReceivers());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;

                case "AmountRange":
                    // The amount range view is a FieldGroupLayout rather than a BaseFieldView, so
                    // its two inner fields are reached through the subgroup and refreshed
                    // together.
                    FieldGroup fgroup = ((FieldGroupLayout)entry.getValue()).getSubgroupField();
                    fgroup.getField("MinAmount").setText(filter.getMinAmount());
                    fgroup.getField("MaxAmount").setText(filter.getMaxAmount());
                    ((FieldGroupLayout)entry.getValue()).refreshState();
                    break;

                case "OperationType":
                    WidgetField operationTypeField = ((BaseFieldView) entry.getValue()).getFormField();
                    operationTypeField.setText(getOperationTypeText());
                    // Keeps the code-in-empty-text convention from buildFields, so both label and
                    // code follow the filter.
                    operationTypeField.setEmptyText(filter.getOperationType());
                    ((BaseFieldView) entry.getValue()).updateVisibility();
                    break;

                case "PaymentPurpose":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(filter.getPaymentPurpose());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;

                case "OnlyBudget":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(filter.getOnlyBudget());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;

                case "CardOperations":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(filter.getCardOperations());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;

                case "NationalEquivalent":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(filter.getNationalEquivalent());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;

                case "Revaluation":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(filter.getRevaluation());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;
            }
        }
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        // Reads each view's current value into the filter and returns one chip for each field that
        // is set. Empty or off fields still overwrite the filter, so clearing a field clears it in
        // the filter too.
        List<FilterChip> filters = new ArrayList<>();
        // The period chip is held apart so it can be put first, whatever order fieldViews is
        // iterated in.
        FilterChip period = null;

        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Period":
                    PeriodField periodField = (PeriodField)((BaseFieldView)entry.getValue()).getFormField();
                    String startDate = periodField.getStartDate().getSecondaryValue();
                    String endDate = periodField.getEndDate().getSecondaryValue();
                    // The period type and both bounds are saved even when both bounds are empty.
                    filter.setPeriodType(periodField.getText());
                    filter.setStartDate(startDate);
                    filter.setEndDate(endDate);
                    if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {
                        // A non-empty bound must hold a decimal long or Long.parseLong throws. An
                        // open side shows "...", so an empty start and a set end give "... - <end
                        // date>".
                        String sdate = TextUtils.isEmpty(startDate) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(startDate));
                        String edate = TextUtils.isEmpty(endDate) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(endDate));
                        period = new FilterChip(entry.getKey(), String.format("%s - %s", sdate, edate));
                    }
                    break;

                case "Receivers":
                    WidgetField field = ((BaseFieldView)entry.getValue()).getFormField();
                    filter.setReceivers(field.getText());
                    if (!TextUtils.isEmpty(field.getText())) {
                        filters.add(new PaymentFilterFields.FilterChip(entry.getKey(), field.getText()));
                    }
                    break;

                case "AmountRange":
                    FieldGroup fieldGroup = ((com.valritix.mbcphone.widget.fields.FieldGroupLayout)entry.getValue()).getSubgroupField();
                    String minAmount = fieldGroup.getField("MinAmount").getText();
                    String maxAmount = fieldGroup.getField("MaxAmount").getText();
                    filter.setMinAmount(minAmount);
                    filter.setMaxAmount(maxAmount);
                    if (!TextUtils.isEmpty(minAmount) || !TextUtils.isEmpty(maxAmount)) {
                        // With min "100" and max empty, the chip reads "<formatted 100> - ...",
                        // and with both empty no chip is made.
                        String min = TextUtils.isEmpty(minAmount) ? "..." : AmountFormatter.formatString(minAmount);
                        String max = TextUtils.isEmpty(maxAmount) ? "..." : AmountFormatter.formatString(maxAmount);
                        filters.add(new FilterChip(entry.getKey(), String.format("%s - %s", min, max)));
                    }
                    break;

                case "OperationType":
                    field = ((BaseFieldView)entry.getValue()).getFormField();
                    // The raw code is taken from the empty text, not the label, and a chip with
                    // the label is added for any code other than 2.
                    filter.setOperationType(field.getEmptyText());
                    if (!String.valueOf(2).equals(field.getEmptyText()))
                        filters.add(new FilterChip(entry.getKey(), getOperationTypeText()));
                    break;

                case "PaymentPurpose":
                    field = ((BaseFieldView)entry.getValue()).getFormField();
                    filter.setPaymentPurpose(field.getText());
                    if (!TextUtils.isEmpty(field.getText())) {
                        filters.add(new FilterChip(entry.getKey(), field.getText()));
                    }
                    break;

                case "OnlyBudget":
                    field = ((BaseFieldView)entry.getValue()).getFormField();
                    filter.setOnlyBudget(field.getText());
                    // Switches produce a chip only for exactly "1", so "0", empty or null give
                    // none.
                    if ("1".equals(field.getText()))
                        filters.add(new FilterChip(entry.getKey(), getString(R.string.budget_payments)));
                    break;

                case "CardOperations":
                    field = ((BaseFieldView)entry.getValue()).getFormField();
                    filter.setCardOperations(field.getText());
                    if ("1".equals(field.getText()))
                        filters.add(new FilterChip(entry.getKey(), getString(R.string.card_operations)));
                    break;

                case "NationalEquivalent":
                    field = ((BaseFieldView)entry.getValue()).getFormField();
                    filter.setNationalEquivalent(field.getText());
                    if ("1".equals(field.getText()))
                        filters.add(new FilterChip(entry.getKey(), getString(R.string.nat_equivalent)));
                    break;

                case "Revaluation":
                    field = ((BaseFieldView)entry.getValue()).getFormField();
                    filter.setRevaluation(field.getText());
                    if ("1".equals(field.getText()))
                        filters.add(new FilterChip(entry.getKey(), getString(R.string.revaluation)));
                    break;
            }
        }

        // Inserting at index 0 puts the period chip before all others.
        if (period != null)
            filters.add(0, period);

        return filters;
    }

    @Override
    protected boolean validateAmounts() {
        // Returns false and shows a tooltip only when both amounts are filled and max is below
        // min. An empty side, or equal values where Double.compare returns 0, passes.
        FieldGroupLayout layout = (FieldGroupLayout) fieldViews.get("AmountRange");
        if (layout != null) {
            FieldGroup fieldGroup = layout.getSubgroupField();
            String minAmount = fieldGroup.getField("MinAmount").getText();
            String maxAmount = fieldGroup.getField("MaxAmount").getText();
            if (!TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty(maxAmount)) {
                // Unparsable text is read with 0.0 as the fallback argument. For min "500" and max
                // "100", Double.compare(100.0, 500.0) is negative, so the check fails.
                double min = ValueParser.asDouble(minAmount, 0.0);
                if (Double.compare(ValueParser.asDouble(maxAmount, 0.0), min) < 0) {
                    String message = fragment.getString(R.string.min_amount_must_less_then_max_amount);
                    DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(), message,
                            (data) -> resetMinAmount(fieldGroup, layout, data));
                    return false;
                }
            }
        }
        return true;
    }

    private String getOperationTypeText() {
        // Maps the stored code to a label: 0 and 1 get their own variants, and 2 or any other
        // number falls to "not set". It passes 2 to ValueParser.asInt as its second argument,
        // matching the not-set code.
        switch (ValueParser.asInt(filter.getOperationType(), 2)) {
            case 0: return getString(R.string.OperationTypeParamVariant0);
            case 1: return getString(R.string.OperationTypeParamVariant1);
            case 2: return getString(R.string.OperationTypeNotSet);
        }

        return getString(R.string.OperationTypeNotSet);
    }

    private void applyDictionaryValue(String fieldName, ContentValues values) {
        // Only the OperationType dictionary is handled; its item's "Value" entry is the new raw
        // code, stored before the view is updated.
        if ("OperationType".equals(fieldName)) {
            filter.setOperationType(values.getAsString("Value"));
            BaseFieldView operationTypeView = (BaseFieldView) fieldViews.get("OperationType");
            // The filter is updated even when no OperationType view exists, as on a simplified
            // filter.
            if (operationTypeView != null) {
                WidgetField operationTypeField = operationTypeView.getFormField();
                operationTypeField.setText(getOperationTypeText());
                operationTypeField.setEmptyText(filter.getOperationType());
                operationTypeView.updateVisibility();
            }
        }
    }

    /**
     * Clears the minimum amount and redraws the group; the maximum is left as entered.
     */
    private static void resetMinAmount(FieldGroup fieldGroup, FieldGroupLayout layout, Bundle data) {
        fieldGroup.getField("MinAmount").setText(null);
        fieldGroup.getField("MinAmount").setMultiSelect(true);
        layout.refreshState();
    }
}
