/*
 * Builds and keeps in step a filter panel for QR code listings, backed by the shared criteria
 * object passed to the constructor. buildFields creates the form from the criteria.
 * onDictionaryClosed writes a dictionary pick into its widget. buildSummaries copies every widget
 * value back into the criteria and turns the non-default ones into removable chips. onChipRemoved
 * resets one criterion and notifies the listener, and applyFieldValues pushes the criteria back
 * into the existing widgets. Each field shows its display text in text and keeps its machine value
 * in emptyText.
 */
package filter;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.ValueParser;
import app.criteria.LevelCriteria;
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
import com.valritix.mbcphone.structures.CreateQRCodePetition;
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

public class QrCodeFilterFragment extends FilterPanel {

    /**
     * Criteria shared with the caller. Its generic slots hold this panel's values: offset is the
     * account id, level the amount type, and limit the status code. status holds the hidden
     * overdue code, number and date hold the TSP id and title, period, amount and note hold the
     * period type and its start and end, and sender and receiver hold the min and max amounts.
     */
    private final LevelCriteria filterState;
    /**
     * Read once in the constructor, so every account lookup by id goes through the profile object
     * returned at that moment.
     */
    private final ClientProfile accountList;

    public QrCodeFilterFragment(Fragment fragment, ViewGroup container, ViewGroup chipsContainer, LevelCriteria levelCriteria) {
        super(fragment, container, chipsContainer);
        this.filterState = levelCriteria;
        accountList = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    /**
     * The no-account id shows the "all accounts" label. Any other id must exist in accountList,
     * because the result of getAccountById is dereferenced directly before its number is masked.
     */
    private String accountTitle(int value) {
        return AccountUtils.isNoAccountId(value) ?
                getString(R.string.on_all_accounts) :
                AccountUtils.maskMiddle(accountList.getAccountById(value).getAccountNumber(), false);
    }

    /**
     * Both -1 and Integer.MIN_VALUE mean no status filter and show the "all" label. -1 is also the
     * reset value in onChipRemoved and the parse fallback in buildSummaries.
     */
    private String qrStatusLabel(int limit, String status) {
        return ((limit == -1) || (limit == Integer.MIN_VALUE)) ? getString(R.string.label_all) : CreateQRCodePetition.getStatusText(fragment.requireContext(), limit, status);
    }

    /**
     * Maps "0" to without-amount and "1" to with-amount. Any other value, including the reset
     * value "2", empty or null, shows "all".
     */
    private String amountTypeLabel(String value) {
        return getString("0".equals(value) ? R.string.withoutAmount : "1".equals(value) ? R.string.withAmount : R.string.label_all);
    }

    /**
     * The chip key is the field name. Each case resets exactly the criteria that buildSummaries
     * writes for that field, back to values the label helpers read as "all". Widgets are not
     * touched here; applyFieldValues is what copies criteria into them. An unknown key changes
     * nothing but still notifies the listener.
     */
    @Override
    public void onChipRemoved(String field) {
        switch (field) {
            case "Account":
                // 0 is also the fallback buildSummaries uses when the account value cannot be
                // parsed.
                filterState.setOffset(0);
                break;
            case "TypeOfAmount":
                filterState.setLevel("2");
                break;
            case "Status":
                filterState.setLimit(-1);
                filterState.setStatus(null);
                break;
            case "TSP":
                filterState.setNumber(null);
                filterState.setDate(null);
                break;
            case "Period":
                // Resetting the period puts back the plain PERIOD type and clears both bounds,
                // stored in amount and note.
                filterState.setPeriod(PeriodField.PeriodType.PERIOD.toString());
                filterState.setAmount(null);
                filterState.setNote(null);
                break;
            case "AmountRange":
                // The min and max amounts live in sender and receiver, so both are cleared to drop
                // the range chip.
                filterState.setSender(null);
                filterState.setReceiver(null);
                break;
        }
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    @Override
    protected List<FormItem> buildFields() {
        // Every field is seeded from the criteria, with the same label helpers applyFieldValues
        // uses, so a freshly built form and a refreshed one look alike.
        List<FormItem> formItemList = new ArrayList<>();

        WidgetField account_field = new WidgetField();
        account_field.setName("Account");
        account_field.setCaption(getString(R.string.Account));
        account_field.setValueType(FieldType.STRING);
        account_field.setType(WidgetField.WidgetType.DICTIONARY);
        account_field.setLabel("Account");
        account_field.setRequired(true);
        account_field.setVisible(true);
        account_field.setReadOnly(false);
        account_field.setEditable(true);
        account_field.setText(accountTitle(filterState.getOffset()));
        // emptyText carries the account id as a string. buildSummaries and onDictionaryClosed
        // parse it back to an int.
        account_field.setEmptyText(String.valueOf(filterState.getOffset()));
        formItemList.add(account_field);

        WidgetField tsp = new WidgetField();
        tsp.setName("TSP");
        tsp.setCaption(getString(R.string.tsp));
        tsp.setValueType(FieldType.STRING);
        tsp.setType(WidgetField.WidgetType.DICTIONARY);
        tsp.setLabel("TSP");
        tsp.setRequired(false);
        tsp.setVisible(true);
        tsp.setReadOnly(false);
        tsp.setEditable(true);
        // The TSP title is kept in the criteria date slot and its id in the number slot.
        tsp.setText(filterState.getDate());
        tsp.setEmptyText(filterState.getNumber());
        formItemList.add(tsp);

        WidgetField indicationOfAmount = new WidgetField();
        indicationOfAmount.setName("TypeOfAmount");
        indicationOfAmount.setCaption(getString(R.string.type));
        indicationOfAmount.setValueType(FieldType.STRING);
        indicationOfAmount.setType(WidgetField.WidgetType.DICTIONARY);
        indicationOfAmount.setLabel("IndicationOfAmount");
        indicationOfAmount.setRequired(true);
        indicationOfAmount.setVisible(true);
        indicationOfAmount.setReadOnly(false);
        indicationOfAmount.setEditable(true);
        indicationOfAmount.setText(amountTypeLabel(filterState.getLevel()));
        indicationOfAmount.setEmptyText(filterState.getLevel());
        // The label-visible flag follows typeCode: "01" turns it on here and "02" on the Status
        // field, so at most one of the two fields gets it.
        indicationOfAmount.setLabelVisible("01".equals(filterState.getTypeCode()));
        formItemList.add(indicationOfAmount);

        //Период
        PeriodField period = new PeriodField();
        // The period text is the period type string. The start and end bounds travel as the
        // secondary values of the two date subfields.
        period.setText(filterState.getPeriod());
        period.setName("Period");
        period.setValueType(FieldType.DATE);
        period.setType(WidgetField.WidgetType.PERIOD);
        //Типы периода
        period.addPeriodType(PeriodField.PeriodType.PERIOD)
                .addPeriodType(PeriodField.PeriodType.TODAY)
                .addPeriodType(PeriodField.PeriodType.WEEK)
                .addPeriodType(PeriodField.PeriodType.MONTH);
        period.setVisible(true);
        period.setReadOnly(false);

        PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
        // These secondary values are later read with Long.parseLong in buildSummaries, so they
        // must be numeric strings or empty.
        startDateField.setSecondaryValue(filterState.getAmount());
        PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
        endDateField.setSecondaryValue(filterState.getNote());

        period.setStartDate(startDateField);
        period.setEndDate(endDateField);

        WidgetField amount_range_min = new WidgetField();
        amount_range_min.setName("MinAmount");
        amount_range_min.setCaption(getString(R.string.min_amount_label));
        amount_range_min.setValueType(FieldType.AMOUNT);
        amount_range_min.setType(WidgetField.WidgetType.EDIT_TEXT);
        amount_range_min.setVisible(true);
        // Both amount fields are read-only and not editable here; their text is seeded from the
        // sender and receiver criteria.
        amount_range_min.setReadOnly(true);
        amount_range_min.setEditable(false);
        amount_range_min.setText(filterState.getSender());

        WidgetField amount_range_max = new WidgetField();
        amount_range_max.setName("MaxAmount");
        amount_range_max.setCaption(getString(R.string.max_amount_label));
        amount_range_max.setValueType(FieldType.AMOUNT);
        amount_range_max.setType(WidgetField.WidgetType.EDIT_TEXT);
        amount_range_max.setVisible(true);
        amount_range_max.setReadOnly(true);
        amount_range_max.setEditable(false);
        amount_range_max.setText(filterState.getReceiver());

        // Under this name fieldViews holds a FieldGroupLayout rather than a BaseFieldView, and
        // every handler casts that entry to the group layout.
        FieldGroup amount_range = new FieldGroup("AmountRange");

        amount_range.addField(amount_range_min);
        amount_range.addField(amount_range_max);
        formItemList.add(amount_range);
        formItemList.add(period);

        WidgetField qr_status = new WidgetField();
        qr_status.setName("Status");
        qr_status.setCaption(getString(R.string.status));
        qr_status.setValueType(FieldType.STRING);
        qr_status.setType(WidgetField.WidgetType.DICTIONARY);
        qr_status.setRequired(true);
        qr_status.setLabel("QrCodeStatuses");
        qr_status.setVisible(true);
        qr_status.setReadOnly(false);
        qr_status.setEditable(false);
        qr_status.setScale(1);
        qr_status.setText(qrStatusLabel(filterState.getLimit(), filterState.getStatus()));
        qr_status.setEmptyText(String.valueOf(filterState.getLimit()));
        qr_status.setLabelVisible("02".equals(filterState.getTypeCode()));
        formItemList.add(qr_status);

        // The hidden State field carries the overdue code chosen with a status. It round-trips
        // through the criteria status slot, which qrStatusLabel also receives.
        WidgetField offStatus = new WidgetField();
        offStatus.setName("State");
        offStatus.setValueType(FieldType.STRING);
        offStatus.setType(WidgetField.WidgetType.HIDDEN);
        formItemList.add(offStatus);

        return formItemList;
    }

    @Override
    protected void onBeforeDictionary(String dictionary, String iName, Bundle bundle) {
        // Only the Account dictionary is narrowed, to RUR currencies, and given an "all" item;
        // other dictionaries get the bundle unchanged.
        if ("Account".equals(iName)) {
            bundle.putStringArray("CurrenciesCodes", new String[]{"RUR"});
            bundle.putBoolean("ShowItemAll", true);
        }
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        // Besides building chips, this loop is where widget values are saved into the criteria.
        // Chip order follows the map's iteration order, except for the period chip.
        List<FilterChip> chipList = new ArrayList<>();
        FilterChip periodChip = null;

        for (Map.Entry<String, View> viewEntry : fieldViews.entrySet()) {
            switch (viewEntry.getKey()) {
                case "Account": {
                    // A missing or unparseable id becomes 0, and no chip is added for the
                    // no-account id.
                    int value = ValueParser.asInt(((BaseFieldView) viewEntry.getValue()).getFormField().getEmptyText(), 0);
                    filterState.setOffset(value);
                    if (!AccountUtils.isNoAccountId(value)) {
                        String account = AccountUtils.maskMiddle(accountList.getAccountById(value).getAccountNumber(), false);
                        chipList.add(new FilterChip(viewEntry.getKey(), account));
                    }
                    break;
                }
                case "TypeOfAmount": {
                    final WidgetField type = ((BaseFieldView) viewEntry.getValue()).getFormField();
                    final String value = type.getEmptyText();
                    filterState.setLevel(value);
                    // Empty or "2" means all amount types, so the value is saved but no chip is
                    // shown.
                    if (TextUtils.isEmpty(value) || "2".equals(value)) {
                        break;
                    }
                    chipList.add(new FilterChip(viewEntry.getKey(), type.getText()));
                    break;
                }
                case "Status": {
                    final WidgetField status = ((BaseFieldView) viewEntry.getValue()).getFormField();
                    // An unparseable code falls back to -1, which like MIN_VALUE means no status
                    // chip.
                    final int limit = ValueParser.asInt(status.getEmptyText(), -1);
                    filterState.setLimit(limit);
                    if ((limit == -1) || (limit == Integer.MIN_VALUE)) {
                        break;
                    }
                    chipList.add(new FilterChip(viewEntry.getKey(), status.getText()));
                    break;
                }
                case "TSP": {
                    final WidgetField tsp = ((BaseFieldView) viewEntry.getValue()).getFormField();
                    filterState.setNumber(tsp.getEmptyText());
                    filterState.setDate(tsp.getText());
                    // Id and title are saved either way, but a chip appears only when a TSP id is
                    // set.
                    if (TextUtils.isEmpty(tsp.getEmptyText())) {
                        break;
                    }
                    chipList.add(new FilterChip(viewEntry.getKey(), tsp.getText()));
                    break;
                }
                // This case has no braces, so its locals share the switch scope with the Period
                // case, and new names there must not clash. Example: min "100" and max empty give
                // a chip reading the formatted 100 followed by " - ...".
                case "AmountRange":
                    FieldGroup group = ((FieldGroupLayout) viewEntry.getValue()).getSubgroupField();
                    String min = group.getField("MinAmount").getText();
                    String max = group.getField("MaxAmount").getText();
                    filterState.setSender(group.getField("MinAmount").getText());
                    filterState.setReceiver(group.getField("MaxAmount").getText());
                    if (TextUtils.isEmpty(min) && TextUtils.isEmpty(max)) {
                        break;
                    }
                    String minStr = TextUtils.isEmpty(min) ? "..." : AmountFormatter.formatString(min);
                    String maxStr = TextUtils.isEmpty(max) ? "..." : AmountFormatter.formatString(max);
                    chipList.add(new FilterChip(viewEntry.getKey(), String.format("%s - %s", minStr, maxStr)));
                    break;
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) viewEntry.getValue()).getFormField();
                    String start = periodField.getStartDate().getSecondaryValue();
                    String end = periodField.getEndDate().getSecondaryValue();
                    filterState.setPeriod(periodField.getText());
                    filterState.setAmount(start);
                    filterState.setNote(end);

                    // A chip needs at least one bound; a missing side shows "...". A non-numeric
                    // bound makes Long.parseLong throw NumberFormatException.
                    if (!TextUtils.isEmpty(start) || !TextUtils.isEmpty(end)) {
                        String startStr = TextUtils.isEmpty(start) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(start));
                        String endStr = TextUtils.isEmpty(end) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(end));
                        // Kept aside instead of added here, so it can be inserted at index 0 after
                        // the loop.
                        periodChip = new FilterChip(viewEntry.getKey(), String.format("%s - %s", startStr, endStr));
                    }
                    break;
                case "State":
                    filterState.setStatus(((BaseFieldView) viewEntry.getValue()).getFormField().getText());
                    break;
            }
        }
        // the period chip always goes first
        if (periodChip != null) {
            chipList.add(0, periodChip);
        }
        return chipList;
    }


    @Override
    public void onDictionaryClosed(Bundle data) {
        // The result bundle must carry DictionaryName, DictionaryItemData and FieldName; the
        // method returns early when any of them is missing. Only widgets change here; the criteria
        // are updated later by buildSummaries.
        final String dictionary = data.getString("DictionaryName");
        if (dictionary == null) {
            return;
        }
        ContentValues item = data.getParcelable("DictionaryItemData");
        if (item == null) {
            return;
        }
        BaseFieldView baseWidget;
        String title = "";
        String code = "";
        String emptyText = "";

        switch (dictionary) {
            case "TSP":
                // The id comes from BankRecordID, and the title prefers CustomName, falling back
                // to Name when that is empty.
                emptyText = item.getAsString("BankRecordID");
                title = item.getAsString("CustomName");
                if (TextUtils.isEmpty(title)) {
                    title = item.getAsString("Name");
                }
                baseWidget = (BaseFieldView) fieldViews.get(data.getString("FieldName"));
                if (baseWidget == null) {
                    return;
                }
                WidgetField tsp = baseWidget.getFormField();
                tsp.setEmptyText(emptyText);
                tsp.setText(title);
                break;
            case "Account":
                emptyText = item.getAsString("Value");
                // Parsing and re-stringifying normalizes the value: "abc" or null becomes "0", the
                // same id the account fallback uses elsewhere.
                final int value = ValueParser.asInt(emptyText, 0);
                emptyText = String.valueOf(value);
                baseWidget = (BaseFieldView) fieldViews.get(data.getString("FieldName"));
                if (baseWidget == null) {
                    return;
                }
                WidgetField account = baseWidget.getFormField();
                account.setEmptyText(emptyText);
                title = accountTitle(value);
                account.setText(title);
                break;
            // This name matches the label set on the TypeOfAmount field; the widget itself is
            // found through FieldName.
            case "IndicationOfAmount":
                title = item.getAsString("Description");
                emptyText = item.getAsString("Value");
                baseWidget = (BaseFieldView) fieldViews.get(data.getString("FieldName"));
                if (baseWidget == null) {
                    return;
                }
                WidgetField type = baseWidget.getFormField();
                type.setEmptyText(emptyText);
                type.setText(title);
                break;
            case "QrCodeStatuses":
                title = item.getAsString("Description");
                code = item.getAsString("Value");
                emptyText = "";
                String hiddenValue = "";
                // An unmatched code yields Integer.MIN_VALUE. emptyText and the hidden value then
                // stay "", which buildSummaries parses to -1, so no status chip appears.
                int valueForAll = CreateQRCodePetition.statusToCode(code);
                if (valueForAll != Integer.MIN_VALUE) {
                    emptyText = String.valueOf(valueForAll);
                    hiddenValue = CreateQRCodePetition.statusToOverdueCode(code);
                }

                baseWidget = (BaseFieldView) fieldViews.get(data.getString("FieldName"));
                if (baseWidget != null) {
                    WidgetField status = baseWidget.getFormField();
                    status.setEmptyText(emptyText);
                    status.setText(title);
                    // The status widget is refreshed here because baseWidget is reassigned to
                    // State below, and the final updateVisibility call refreshes only that one.
                    baseWidget.updateVisibility();
                }
                baseWidget = (BaseFieldView) fieldViews.get("State");
                // Without a State widget the method returns early, after the status widget has
                // already been updated.
                if (baseWidget == null) {
                    return;
                }
                baseWidget.getFormField().setText(hiddenValue);
                break;

            default:
                return;
        }
        // Refreshes whichever widget the chosen case assigned last; for statuses that is the State
        // widget.
        baseWidget.updateVisibility();
    }

    @Override
    protected void applyFieldValues() {
        // This is the reverse of the writes in buildSummaries, using the same slot mapping for
        // each field.
        for (Map.Entry<String, View> viewEntry : fieldViews.entrySet()) {
            switch (viewEntry.getKey()) {
                case "Account": {
                    WidgetField account = ((BaseFieldView) viewEntry.getValue()).getFormField();
                    account.setText(accountTitle(filterState.getOffset()));
                    account.setEmptyText(String.valueOf(filterState.getOffset()));
                    break;
                }
                case "TypeOfAmount": {
                    WidgetField amountType = ((BaseFieldView) viewEntry.getValue()).getFormField();
                    amountType.setText(amountTypeLabel(filterState.getLevel()));
                    amountType.setEmptyText(filterState.getLevel());
                    break;
                }
                case "Status": {
                    WidgetField status = ((BaseFieldView) viewEntry.getValue()).getFormField();
                    status.setText(qrStatusLabel(filterState.getLimit(), filterState.getStatus()));
                    status.setEmptyText(String.valueOf(filterState.getLimit()));
                    break;
                }
                case "TSP": {
                    WidgetField tsp = ((BaseFieldView) viewEntry.getValue()).getFormField();
                    tsp.setText(filterState.getDate());
                    tsp.setEmptyText(filterState.getNumber());
                    break;
                }
                case "AmountRange":
                    FieldGroup amountRangeForm = ((FieldGroupLayout) viewEntry.getValue()).getSubgroupField();
                    amountRangeForm.getField("MinAmount").setText(filterState.getSender());
                    amountRangeForm.getField("MaxAmount").setText(filterState.getReceiver());
                    ((FieldGroupLayout) viewEntry.getValue()).refreshState();
                    continue;
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) viewEntry.getValue()).getFormField();
                    periodField.setText(filterState.getPeriod());
                    periodField.getStartDate().setSecondaryValue(filterState.getAmount());
                    periodField.getEndDate().setSecondaryValue(filterState.getNote());
                    break;
                case "State":
                    ((BaseFieldView) viewEntry.getValue()).getFormField().setText(filterState.getStatus());
                    break;
                default:
                    // Keys not listed are skipped, so the cast below runs only for the handled
                    // single-field widgets.
                    continue;
            }
            ((BaseFieldView) viewEntry.getValue()).updateVisibility();
        }
    }

    /**
     * Clears the min amount, sets its multi-select flag and refreshes the group layout so the
     * change shows.
     */
    private static void resetMinAmount(FieldGroup amountRangeForm, FieldGroupLayout amountRangeLayout, Bundle data) {
        amountRangeForm.getField("MinAmount").setText(null);
        amountRangeForm.getField("MinAmount").setMultiSelect(true);
        amountRangeLayout.refreshState();
    }

    @Override
    protected boolean validateAmounts() {
        // With no amount-range view, or with either bound empty, validation passes.
        FieldGroupLayout amountRangeLayout = ((FieldGroupLayout) fieldViews.get("AmountRange"));
        if (amountRangeLayout != null) {
            FieldGroup amountRangeForm = amountRangeLayout.getSubgroupField();

            String min = amountRangeForm.getField("MinAmount").getText();
            String max = amountRangeForm.getField("MaxAmount").getText();

            if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {
                double dMin = ValueParser.asDouble(min, 0.0);
                double dMax = ValueParser.asDouble(max, 0.0);
                // Unparseable amounts count as 0.0. Example: min "500" and max "100" give 100 <
                // 500, so the tooltip is shown, its listener clears the min, and false is
                // returned.
                if (Double.compare(dMax, dMin) < 0 && fragment.getActivity() != null) {
                    String tooltip = fragment.getString(R.string.min_amount_must_less_then_max_amount);
                    DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(), tooltip, data -> resetMinAmount(amountRangeForm, amountRangeLayout, data));
                    return false;
                }
            }
        }
        return true;
    }

}
