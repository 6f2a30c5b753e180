/*
 * Runs a filter panel with three inputs, kept in step with one shared SearchCriteria: a contractor
 * name picked from a dictionary, a period with optional start and end dates, and a min/max amount
 * range. buildFields seeds new form items from the criteria, and applyFieldValues pushes the
 * criteria back into views that already exist. buildSummaries reads the views, writes their values
 * into the criteria and turns non-empty values into chips. Removing a chip clears its criteria
 * values and notifies the listener. Dictionary results and amount validation edit the views
 * directly.
 */
package filter;

import app.util.DialogUtils;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.ValueParser;
import app.criteria.SearchCriteria;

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

public class FilterFormFragment extends FilterPanel {

    /**
     * The caller's object, mutated in place: buildSummaries and onChipRemoved write to it, while
     * buildFields and applyFieldValues read it. Name, period, title, code, note and tag hold the
     * contractor name, period type, start date, end date, min amount and max amount.
     */
    private SearchCriteria params;

    public FilterFormFragment(Fragment host, ViewGroup chipsContainer, ViewGroup formHost,
                              SearchCriteria params) {
        super(host, chipsContainer, formHost);
        this.params = params;
    }

    /**
     * Clears the minimum amount after a failed range check, then refreshState redraws the group
     * layout so the cleared value shows.
     */
    private static void resetMinAmount(FieldGroup amountFields, FieldGroupLayout composite,
                                       Bundle needUpdateEvent) {
        WidgetField minAmountField = amountFields.getField("MinAmount");
        minAmountField.setText(null);
        minAmountField.setMultiSelect(true);
        composite.refreshState();
    }

    @Override
    public void onChipRemoved(String tag) {
        // Each chip tag equals a field name from buildFields, so removing a chip blanks exactly
        // the criteria that chip summarised. Removing Period resets it to the plain PERIOD type
        // and clears both dates.
        switch (tag) {
            case "AmountRange":
                params.setNote("");
                params.setTag("");
                break;
            case "ContractorName":
                params.setName("");
                break;
            case "Period":
                params.setPeriod(PeriodField.PeriodType.PERIOD.toString());
                params.setTitle("");
                params.setCode("");
                break;
            default:break;
        }
        // Runs after every removal, unknown tags included, so the listener can act on the updated
        // criteria.
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    @Override
    protected List<FormItem> buildFields() {
        List<FormItem> fields = new ArrayList<>();

        WidgetField nameField = new WidgetField();
        nameField.setName("ContractorName");
        nameField.setCaption(getString(R.string.contractor_name));
        nameField.setValueType(FieldType.STRING);
        nameField.setType(WidgetField.WidgetType.DICTIONARY);
        // This label is the dictionary name that onDictionaryClosed matches on, so the two must
        // change together.
        nameField.setLabel("RemoteCorresp");
        nameField.setVisible(true);
        nameField.setRequired(true);

        nameField.setText(params.getName());

        PeriodField periodField = new PeriodField();
        periodField.setText(params.getPeriod());
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        periodField.addPeriodType(PeriodField.PeriodType.PERIOD).addPeriodType(PeriodField.PeriodType.TODAY)
                .addPeriodType(PeriodField.PeriodType.WEEK).addPeriodType(PeriodField.PeriodType.MONTH);
        periodField.setVisible(true);
        periodField.setRequired(false);

        // Dates are stored as secondary values on these sub-fields, and buildSummaries reads them
        // with Long.parseLong, so any non-empty stored value must be a numeric string.
        PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
        startDateField.setSecondaryValue(params.getTitle());

        PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
        endDateField.setSecondaryValue(params.getCode());

        periodField.setStartDate(startDateField);
        periodField.setEndDate(endDateField);

        WidgetField minAmount = new WidgetField();
        minAmount.setName("MinAmount");
        minAmount.setCaption(getString(R.string.min_amount_label));
        minAmount.setValueType(FieldType.AMOUNT);
        minAmount.setType(WidgetField.WidgetType.EDIT_TEXT);
        minAmount.setVisible(true);
        minAmount.setRequired(true);
        minAmount.setEditable(false);

        minAmount.setText(params.getNote());

        WidgetField maxAmount = new WidgetField();
        maxAmount.setName("MaxAmount");
        maxAmount.setCaption(getString(R.string.max_amount_label));
        maxAmount.setValueType(FieldType.AMOUNT);
        maxAmount.setType(WidgetField.WidgetType.EDIT_TEXT);
        maxAmount.setVisible(true);
        maxAmount.setRequired(true);
        maxAmount.setEditable(false);

        maxAmount.setText(params.getTag());

        // Rendered as a FieldGroupLayout under the key AmountRange; the rest of the class reaches
        // both bounds through getSubgroupField by these two names.
        FieldGroup amountFields = new FieldGroup("AmountRange");
        amountFields.addField(minAmount);
        amountFields.addField(maxAmount);

        fields.add(nameField);
        fields.add(periodField);
        fields.add(amountFields);

        return fields;
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        List<FilterChip> summaries = new ArrayList<>();
        // Kept outside the loop so the period chip can go first, whatever order fieldViews
        // iterates in.
        FilterChip period = null;
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            FilterChip summary = null;
            String fromValue, toValue;
            switch (entry.getKey()) {
                case "ContractorName":
                    String name = ((BaseFieldView) entry.getValue()).getFormField().getText();
                    // Written even when empty, so clearing the field in the form also clears the
                    // criteria.
                    params.setName(name);
                    if (!TextUtils.isEmpty(name)) {
                        summary = new FilterChip(entry.getKey(), name);
                    }
                    break;
                case "Period":
                    PeriodField field = (PeriodField)
                            ((BaseFieldView) entry.getValue()).getFormField();
                    fromValue = field.getStartDate().getSecondaryValue();
                    toValue = field.getEndDate().getSecondaryValue();
                    params.setPeriod(field.getText());
                    params.setTitle(fromValue);
                    params.setCode(toValue);
                    // A chip appears when at least one bound is set; a missing bound is shown as
                    // "...".
                    if (!TextUtils.isEmpty(fromValue) || !TextUtils.isEmpty(toValue)) {
                        fromValue = TextUtils.isEmpty(fromValue) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(fromValue));
                        toValue = TextUtils.isEmpty(toValue) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(toValue));
                        period = new FilterChip(entry.getKey(), String.format("%s - %s", fromValue, toValue));
                    }
                    break;
                case "AmountRange":
                    FieldGroup fieldGroup = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    fromValue = fieldGroup.getField("MinAmount").getText();
                    toValue = fieldGroup.getField("MaxAmount").getText();
                    params.setNote(fieldGroup.getField("MinAmount").getText());
                    params.setTag(fieldGroup.getField("MaxAmount").getText());
                    // Example: min "100" and max empty give a chip with the formatted 100 followed
                    // by " - ...". Both empty give no chip, although the empty values are still
                    // written to the criteria above.
                    if (!(TextUtils.isEmpty(fromValue) && TextUtils.isEmpty(toValue))) {
                        fromValue = TextUtils.isEmpty(fromValue) ? "..." : AmountFormatter.formatString(fromValue);
                        toValue = TextUtils.isEmpty(toValue) ? "..." : AmountFormatter.formatString(toValue);
                        summary = new FilterChip(entry.getKey(), String.format("%s - %s", fromValue, toValue));
                    }
                    break;
                default:
                    break;
            }
            if (summary != null) {
                summaries.add(summary);
            }
        }
        if (period != null) {
            // Inserted at index 0 so the period chip leads the list.
            summaries.add(0, period);
        }
        return summaries;
    }

    @Override
    public void onDictionaryClosed(Bundle resultBundle) {
        String dictionaryName = resultBundle.getString("DictionaryName");
        ContentValues entry = resultBundle.getParcelable("DictionaryItemData");
        // Only results from the RemoteCorresp dictionary are handled, matching the name field's
        // label; other dictionaries are ignored.
        if ("RemoteCorresp".equals(dictionaryName)) {
            // Uses the item's short name, and falls back to the free text in the bundle when no
            // item data came back.
            String text = (entry != null)
                    ? entry.getAsString("NameShort")
                    : resultBundle.getString("Text");
            BaseFieldView nameView = (BaseFieldView) fieldViews.get("ContractorName");
            if (nameView != null) {
                nameView.getFormField().setText(text);
                nameView.updateVisibility();
            }
        }
    }

    @Override
    protected void applyFieldValues() {
        // Mirror of buildSummaries: copies the criteria into views that are already built, for
        // example after onChipRemoved has cleared some of them.
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "ContractorName":
                    ((BaseFieldView) entry.getValue()).getFormField().setText(params.getName());
                    break;
                case "Period":
                    PeriodField field = (PeriodField)
                            ((BaseFieldView) entry.getValue()).getFormField();
                    field.setText(params.getPeriod());
                    field.getStartDate().setSecondaryValue(params.getTitle());
                    field.getEndDate().setSecondaryValue(params.getCode());
                    break;
                case "AmountRange":
                    FieldGroup fieldGroup = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    fieldGroup.getField("MinAmount").setText(params.getNote());
                    fieldGroup.getField("MaxAmount").setText(params.getTag());
                    ((FieldGroupLayout) entry.getValue()).refreshState();
                    continue;
                default:
                    continue;
            }
            ((BaseFieldView) entry.getValue()).updateVisibility();
        }
    }

    @Override
    protected boolean validateAmounts() {
        final FieldGroupLayout amountCompost =
                (FieldGroupLayout) this.fieldViews.get("AmountRange");
        // Without an amount group there is nothing to compare, so validation passes.
        if (amountCompost != null) {
            final FieldGroup amountFields = amountCompost.getSubgroupField();
            String minValue = amountFields.getField("MinAmount").getText();
            String maxValue = amountFields.getField("MaxAmount").getText();

            // An open-ended range is accepted; only two filled bounds are compared.
            if (TextUtils.isEmpty(minValue) || TextUtils.isEmpty(maxValue)) {
                return true;
            }
            double fromDouble, toDouble;
            // Each bound is parsed by ValueParser, with 0.0 passed as the fallback value.
            fromDouble = ValueParser.asDouble(minValue, 0.0);
            toDouble = ValueParser.asDouble(maxValue, 0.0);

            // A negative result means max is below min. For min 500 and max 100, compare(100, 500)
            // is below 0, so the tooltip shows and validation fails; equal bounds pass.
            int comparison = Double.compare(toDouble, fromDouble);
            // With no attached activity no tooltip can be shown, and the method falls through to
            // return true.
            if (comparison < 0 && fragment.getActivity() != null) {
                String title = fragment.getString(R.string.min_amount_must_less_then_max_amount);
                // The tooltip's listener clears the min amount in place through resetMinAmount.
                DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(), title, (bundle) -> {
                    resetMinAmount(amountFields, amountCompost, bundle);
                });
                return false;
            }
        }
        return true;
    }
}
