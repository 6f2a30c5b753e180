/*
 * A filter panel for operations that moves filter values between a NumberedCriteria object and a
 * set of form fields. buildFields creates the widgets from the criteria. onDictionaryClosed writes
 * dictionary picks into the widgets. buildSummaries copies the widget values back into the
 * criteria and turns the non-empty ones into chips. onChipRemoved clears the matching criteria
 * values and notifies the listener, and applyFieldValues pushes the criteria back into the
 * existing widgets. The criteria setters are reused for unrelated values: offset holds the account
 * id, number and date hold the TSP id and name, sender the phone, currency the status code,
 * period, amount and note the period type and dates, and owner and code the min and max amounts.
 */
package filter;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.ValueParser;
import app.criteria.NumberedCriteria;
import form.FormItem;
import app.util.DialogUtils;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.FieldGroupLayout;
import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For each dictionary-backed field, the selected key is kept in the widget's emptyText and the
 * human-readable label in its text, so the key survives while the label is shown.
 */
public class OperationFilterForm extends FilterPanel {
    /**
     * Shared, mutable filter state that every override reads and writes in place; no copy is
     * taken, so changes are visible to whoever passed it in.
     */
    private final NumberedCriteria criteria;
    /**
     * Read once at construction from the foreground client state; accountLabel and buildSummaries
     * use it to turn an account id into an account number.
     */
    private final ClientProfile profile;

    /**
     * The fragment, container and chip layout go to FilterPanel; crit is the object this panel
     * edits for its whole lifetime.
     */
    public OperationFilterForm(Fragment fragment, ViewGroup containerView, ViewGroup chipLayout, NumberedCriteria crit) {
        super(fragment, containerView, chipLayout);
        this.criteria = crit;
        profile = MBSClient.getInstance().getForegroundState().getProfile();
    }

    /**
     * Builds the account field label from an account id: the "all accounts" string when
     * AccountUtils treats the id as no account, otherwise the account number masked by maskMiddle.
     */
    private String accountLabel(int offset) {
        if (AccountUtils.isNoAccountId(offset)) {
            return getString(R.string.on_all_accounts);
        }
        // The id must resolve through profile.getAccountById; the lookup result is dereferenced
        // with no null check.
        return AccountUtils.maskMiddle(profile.getAccountById(offset).getAccountNumber(), false);
    }

    /**
     * Maps a status code to its label: empty or null gives "all", "RCVD" gives executed, "RJCT"
     * gives denied, and any other code gives an empty string.
     */
    private String statusLabel(String status) {
        if (TextUtils.isEmpty(status)) {
            return getString(R.string.label_all);
        }

        if (status.equals("RCVD")) {
            return getString(R.string.sbpOperationStatusExecuted);
        }

        if (status.equals("RJCT")) {
            return getString(R.string.sbpOperationStatusDenied);
        }

        return "";
    }

    /**
     * Clears the criteria values behind a removed chip, using the same names as the fields and
     * summary chips; an unknown name changes nothing, yet the listener is still notified.
     */
    @Override
    public void onChipRemoved(String chipName) {
        switch (chipName) {
            case "Account":
                // Resets to 0, the same default that buildSummaries and onDictionaryClosed use
                // when an account value can't be parsed.
                criteria.setOffset(0);
                break;
            case "TSP":
                // Both the TSP id and its display name are cleared, because buildSummaries stores
                // them as a pair.
                criteria.setNumber(null);
                criteria.setDate(null);
                break;
            case "PhoneNumber":
                criteria.setSender(null);
                break;
            case "Status":
                // An empty code makes statusLabel show "all" and keeps buildSummaries from adding
                // a Status chip.
                criteria.setCurrency("");
                break;
            case "Period":
                // Removing the period chip restores the PERIOD type and clears both date bounds,
                // so no period chip is rebuilt until a date is picked again.
                criteria.setPeriod(PeriodField.PeriodType.PERIOD.toString());
                criteria.setAmount(null);
                criteria.setNote(null);
                break;
            case "AmountRange":
                criteria.setOwner(null);
                criteria.setCode(null);
                break;
        }
        // listener is inherited from FilterPanel and may be unset, which is why it is checked
        // before the change is reported.
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    /**
     * Creates the six form items in display order (account, TSP, phone, status, period, amount
     * range), each filled from the current criteria. The names set here are the keys later used
     * for fieldViews, chips and onChipRemoved.
     */
    @Override
    protected List<FormItem> buildFields() {
        WidgetField accountField = new WidgetField();
        accountField.setName("Account");
        accountField.setCaption(this.getString(R.string.Account));
        accountField.setValueType(FieldType.STRING);
        accountField.setType(WidgetField.WidgetType.DICTIONARY);
        accountField.setLabel("Account");
        accountField.setRequired(true);
        accountField.setVisible(true);
        accountField.setLabelVisible(false);
        accountField.setEditable(true);
        accountField.setText(accountLabel(criteria.getOffset()));
        // The account id is kept as text in emptyText: offset 5 gives emptyText "5" and the masked
        // account number as the visible text.
        accountField.setEmptyText(String.valueOf(criteria.getOffset()));

        WidgetField tspField = new WidgetField();
        tspField.setName("TSP");
        tspField.setCaption(this.getString(R.string.tsp));
        tspField.setValueType(FieldType.STRING);
        tspField.setType(WidgetField.WidgetType.DICTIONARY);
        tspField.setLabel("TSP");
        tspField.setRequired(false);
        tspField.setVisible(true);
        tspField.setLabelVisible(false);
        tspField.setEditable(true);
        // The TSP display name comes from criteria date and its record id from criteria number.
        tspField.setText(criteria.getDate());
        tspField.setEmptyText(criteria.getNumber());

        WidgetField phoneNumberField = new WidgetField();
        phoneNumberField.setName("PhoneNumber");
        phoneNumberField.setCaption(this.getString(R.string.phoneNumber));
        phoneNumberField.setValueType(FieldType.PHONE);
        phoneNumberField.setType(WidgetField.WidgetType.DICTIONARY);
        phoneNumberField.setLabel("SystemContacts");
        phoneNumberField.setRequired(true);
        phoneNumberField.setVisible(true);
        phoneNumberField.setLabelVisible(true);
        phoneNumberField.setEditable(true);
        phoneNumberField.setText(criteria.getSender());

        WidgetField statusField = new WidgetField();
        statusField.setName("Status");
        statusField.setCaption(this.getString(R.string.status));
        statusField.setValueType(FieldType.STRING);
        statusField.setType(WidgetField.WidgetType.DICTIONARY);
        statusField.setRequired(true);
        statusField.setLabel("SbpOperationStatuses");
        statusField.setVisible(true);
        statusField.setLabelVisible(false);
        statusField.setEditable(false);
        statusField.setScale(1);
        statusField.setText(statusLabel(criteria.getCurrency()));
        // The raw status code sits in emptyText next to the label from statusLabel, so
        // buildSummaries can test the code while the chip shows the label.
        statusField.setEmptyText(criteria.getCurrency());

        PeriodField periodField = new PeriodField();
        // The period type string is stored as the field text, and the start and end dates ride on
        // the sub-fields' secondary values.
        periodField.setText(criteria.getPeriod());
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        periodField.addPeriodType(PeriodField.PeriodType.PERIOD).addPeriodType(PeriodField.PeriodType.TODAY).addPeriodType(PeriodField.PeriodType.WEEK).addPeriodType(PeriodField.PeriodType.MONTH);
        periodField.setVisible(true);
        periodField.setLabelVisible(false);

        PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
        // Start and end dates come from criteria amount and note; buildSummaries parses them as
        // long numbers.
        startDateField.setSecondaryValue(criteria.getAmount());

        PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
        endDateField.setSecondaryValue(criteria.getNote());

        periodField.setStartDate(startDateField);
        periodField.setEndDate(endDateField);


        WidgetField minAmountField = new WidgetField();
        minAmountField.setName("MinAmount");
        minAmountField.setCaption(this.getString(R.string.min_amount_label));
        minAmountField.setValueType(FieldType.AMOUNT);
        minAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        minAmountField.setVisible(true);
        minAmountField.setLabelVisible(true);
        minAmountField.setEditable(false);
        minAmountField.setText(criteria.getOwner());

        WidgetField maxAmountField = new WidgetField();
        maxAmountField.setName("MaxAmount");
        maxAmountField.setCaption(this.getString(R.string.max_amount_label));
        maxAmountField.setValueType(FieldType.AMOUNT);
        maxAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        maxAmountField.setVisible(true);
        maxAmountField.setLabelVisible(true);
        maxAmountField.setEditable(false);

        maxAmountField.setText(criteria.getCode());

        // Both amount fields are grouped under "AmountRange", so they appear as one layout in
        // fieldViews and produce one chip.
        FieldGroup rangeField = new FieldGroup("AmountRange");
        rangeField.addField(minAmountField);
        rangeField.addField(maxAmountField);

        // List order sets field order; the period chip ordering in buildSummaries does not depend
        // on this list.
        List<FormItem> items = new ArrayList<>();
        items.add(accountField);
        items.add(tspField);
        items.add(phoneNumberField);
        items.add(statusField);
        items.add(periodField);
        items.add(rangeField);
        return items;
    }

    /**
     * When the account dictionary is opened, asks it to offer only "RUR" accounts and to include
     * an "all" item. Other fields open their dictionaries with the bundle unchanged.
     */
    @Override
    protected void onBeforeDictionary(String dictionaryName, String fieldName, Bundle bundle) {
        if ("Account".equals(fieldName)) {
            bundle.putStringArray("CurrenciesCodes", new String[]{"RUR"});
            bundle.putBoolean("ShowItemAll", true);
        }
    }

    /**
     * Copies every widget value back into criteria and returns chips for the filters that are set.
     * Because fieldViews is walked in map order, the period chip is held aside and added last at
     * the front.
     */
    @Override
    protected List<FilterChip> buildSummaries() {
        final List<FilterChip> summaries = new ArrayList<>();
        // Stays null when both dates are empty, so no period chip is inserted.
        FilterChip periodChip = null;
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            FilterChip chip;
            switch (entry.getKey()) {
                case "Account":
                    WidgetField accountField = ((BaseFieldView) entry.getValue()).getFormField();
                    // A missing or unparsable id falls back to 0; the criteria are updated even
                    // when no chip is added.
                    int accountOffset = ValueParser.asInt(accountField.getEmptyText(), 0);
                    criteria.setOffset(accountOffset);
                    if (!AccountUtils.isNoAccountId(accountOffset)) {
                        String masked = AccountUtils.maskMiddle(profile.getAccountById(accountOffset).getAccountNumber(), false);
                        chip = new FilterChip(entry.getKey(), masked);
                        summaries.add(chip);
                    }
                    break;
                case "TSP":
                    WidgetField tspField = ((BaseFieldView) entry.getValue()).getFormField();
                    criteria.setNumber(tspField.getEmptyText());
                    criteria.setDate(tspField.getText());
                    // Presence is tested on the id in emptyText, but the chip shows the name from
                    // text.
                    if (!TextUtils.isEmpty(tspField.getEmptyText())) {
                        chip = new FilterChip(entry.getKey(), tspField.getText());
                        summaries.add(chip);
                    }
                    break;
                case "PhoneNumber":
                    WidgetField phoneNumberField = ((BaseFieldView) entry.getValue()).getFormField();
                    String phoneNumber = phoneNumberField.getText();
                    criteria.setSender(phoneNumberField.getText());
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        chip = new FilterChip(entry.getKey(), phoneNumber);
                        summaries.add(chip);
                    }
                    break;
                case "Status":
                    WidgetField statusField = ((BaseFieldView) entry.getValue()).getFormField();
                    criteria.setCurrency(statusField.getEmptyText());
                    // As with TSP, the code decides whether a chip exists and the label is what it
                    // shows; an empty code means "all" and adds no chip.
                    if (!TextUtils.isEmpty(statusField.getEmptyText())) {
                        chip = new FilterChip(entry.getKey(), statusField.getText());
                        summaries.add(chip);
                    }
                    break;
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    String startDate = periodField.getStartDate().getSecondaryValue();
                    String endDate = periodField.getEndDate().getSecondaryValue();
                    criteria.setPeriod(periodField.getText());
                    criteria.setAmount(startDate);
                    criteria.setNote(endDate);
                    // Criteria already hold the raw dates at this point, so leaving early only
                    // skips the chip.
                    if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                        break;
                    }
                    // An open bound is shown as "...", so a filter with only an end date reads
                    // "... - <end date>".
                    if (TextUtils.isEmpty(startDate)) {
                        startDate = "...";
                    } else {
                        // The secondary value must be a long number string; any other non-empty
                        // text makes parseLong throw NumberFormatException.
                        startDate = DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(startDate)));
                    }
                    if (TextUtils.isEmpty(endDate)) {
                        endDate = "...";
                    } else {
                        endDate = DateUtils.formatDateOrPlaceholder(Long.parseLong(endDate));
                    }
                    // Not added to summaries here; see the insertion after the loop.
                    periodChip = new FilterChip(entry.getKey(), String.format("%s - %s", startDate, endDate));
                    break;
                case "AmountRange":
                    FieldGroup rangeField = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    String minAmount = rangeField.getField("MinAmount").getText();
                    String maxAmount = rangeField.getField("MaxAmount").getText();

                    criteria.setOwner(rangeField.getField("MinAmount").getText());
                    criteria.setCode(rangeField.getField("MaxAmount").getText());

                    // Same pattern as the period: criteria get the raw strings first, and the chip
                    // is built only if at least one bound is set.
                    if (TextUtils.isEmpty(minAmount) && TextUtils.isEmpty(maxAmount)) {
                        break;
                    }
                    // For example, min "100" and an empty max give the chip "<formatted 100> -
                    // ...".
                    if (TextUtils.isEmpty(minAmount)) {
                        minAmount = "...";
                    } else {
                        minAmount = AmountFormatter.formatString(minAmount);
                    }
                    if (TextUtils.isEmpty(maxAmount)) {
                        maxAmount = "...";
                    } else {
                        maxAmount = AmountFormatter.formatString(maxAmount);
                    }
                    summaries.add(new FilterChip(entry.getKey(), String.format("%s - %s", minAmount, maxAmount)));
                    break;
            }
        }
        // the period chip is always shown first
        if (periodChip != null) {
            summaries.add(0, periodChip);
        }
        return summaries;
    }

    /**
     * Applies the row chosen in a dictionary to the field named by "FieldName" in the bundle. The
     * case strings match the labels given in buildFields, except that the account field has the
     * label "Account".
     */
    @Override
    public void onDictionaryClosed(Bundle bundle) {
        String dictionaryName = bundle.getString("DictionaryName");
        // The method returns early when the dictionary name is missing or no row came back, so a
        // cancelled pick leaves the field unchanged.
        if (dictionaryName == null) return;

        ContentValues row = bundle.getParcelable("DictionaryItemData");
        if (row == null) return;

        String emptyText;
        String text;
        BaseFieldView targetField;

        // Each branch fills the target widget and calls updateVisibility; an unknown dictionary
        // name or a field name missing from fieldViews is ignored.
        switch (dictionaryName) {
            case "TSP":
                emptyText = row.getAsString("BankRecordID");
                text = row.getAsString("CustomName");
                // The TSP name prefers CustomName and falls back to Name when CustomName is empty.
                if (TextUtils.isEmpty(text)) {
                    text = row.getAsString("Name");
                }
                targetField = (BaseFieldView) fieldViews.get(bundle.getString("FieldName"));
                if (targetField != null) {
                    WidgetField model = targetField.getFormField();
                    model.setEmptyText(emptyText);
                    model.setText(text);
                    targetField.updateVisibility();
                }
                break;
            case "SystemContacts":
                String phoneNumber = row.getAsString("PHONE_NUMBER");
                targetField = (BaseFieldView) fieldViews.get(bundle.getString("FieldName"));
                if (targetField != null) {
                    targetField.getFormField().setText(phoneNumber);
                    targetField.updateVisibility();
                }
                break;
            case "SbpOperationStatuses":
                text = row.getAsString("Description");
                emptyText = row.getAsString("Value");
                targetField = (BaseFieldView) fieldViews.get(bundle.getString("FieldName"));
                if (targetField != null) {
                    WidgetField model = targetField.getFormField();
                    model.setEmptyText(emptyText);
                    model.setText(text);
                    targetField.updateVisibility();
                }
                break;
            case "Account":
                // The picked account's Value becomes the id (0 if unparsable), and its label is
                // rebuilt through accountLabel just as buildFields does.
                int index = ValueParser.asInt(row.getAsString("Value"), 0);
                emptyText = String.valueOf(index);
                targetField = (BaseFieldView) fieldViews.get(bundle.getString("FieldName"));
                if (targetField != null) {
                    WidgetField model = targetField.getFormField();
                    model.setEmptyText(emptyText);
                    model.setText(accountLabel(index));
                    targetField.updateVisibility();
                }
                break;
        }
    }

    /**
     * The reverse of buildSummaries: writes the criteria values back into the existing widgets,
     * for example after a chip has been removed, and then refreshes each widget's visibility.
     */
    @Override
    protected void applyFieldValues() {
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "TSP":
                    WidgetField tspWidget = ((BaseFieldView) entry.getValue()).getFormField();
                    tspWidget.setText(criteria.getDate());
                    tspWidget.setEmptyText(criteria.getNumber());
                    break;
                case "Account":
                    WidgetField accountWidget = ((BaseFieldView) entry.getValue()).getFormField();
                    accountWidget.setText(accountLabel(criteria.getOffset()));
                    accountWidget.setEmptyText(String.valueOf(criteria.getOffset()));
                    break;
                case "PhoneNumber":
                    WidgetField phoneWidget = ((BaseFieldView) entry.getValue()).getFormField();
                    phoneWidget.setText(criteria.getSender());
                    phoneWidget.setEmptyText(String.valueOf(criteria.getSender()));
                    break;
                case "Status":
                    WidgetField statusWidget = ((BaseFieldView) entry.getValue()).getFormField();
                    statusWidget.setText(statusLabel(criteria.getCurrency()));
                    statusWidget.setEmptyText(criteria.getCurrency());
                    break;
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    periodField.setText(criteria.getPeriod());
                    periodField.getStartDate().setSecondaryValue(criteria.getAmount());
                    periodField.getEndDate().setSecondaryValue(criteria.getNote());
                    break;
                case "AmountRange":
                    FieldGroup rangeField = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    rangeField.getField("MinAmount").setText(criteria.getOwner());
                    rangeField.getField("MaxAmount").setText(criteria.getCode());
                    ((FieldGroupLayout) entry.getValue()).refreshState();
                    // The range is a FieldGroupLayout that refreshes itself through refreshState,
                    // so it skips the BaseFieldView visibility call below.
                    continue;
                default:
                    // Keys with no matching case are skipped, so the cast below is only applied to
                    // the listed field views.
                    continue;
            }
            ((BaseFieldView) entry.getValue()).updateVisibility();
        }
    }

    /**
     * Returns false only when both amounts are filled in and max is less than min, for example min
     * "500" and max "100". An empty bound, a missing range layout or a detached fragment gives
     * true.
     */
    @Override
    protected boolean validateAmounts() {
        FieldGroupLayout layout = (FieldGroupLayout) this.fieldViews.get("AmountRange");
        if (layout != null) {
            FieldGroup rangeField = layout.getSubgroupField();
            String minAmount = rangeField.getField("MinAmount").getText();
            String maxAmount = rangeField.getField("MaxAmount").getText();
            if (!TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty(maxAmount)) {
                // Text that ValueParser can't read counts as 0.0, so a bad min still lets any max
                // pass.
                double min = ValueParser.asDouble(minAmount, 0.0D);
                double max = ValueParser.asDouble(maxAmount, 0.0D);
                // The tooltip needs an activity, so the check fails only when the fragment is
                // attached. Its callback resets the amount fields once the tooltip reports back.
                if (Double.compare(max, min) < 0 && fragment.getActivity() != null) {
                    String message = fragment.getString(R.string.min_amount_must_less_then_max_amount);
                    DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(), message, (b) -> resetAmountFields(rangeField, layout, b));
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Tooltip callback: clears only the MinAmount text, calls setMultiSelect(true) on that field,
     * and then refreshes the layout so the change shows. The bundle argument is not read.
     */
    private static void resetAmountFields(FieldGroup rangeField, FieldGroupLayout layout, Bundle b) {
        rangeField.getField("MinAmount").setText(null);
        rangeField.getField("MinAmount").setMultiSelect(true);
        layout.refreshState();
    }
}
