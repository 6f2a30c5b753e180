/*
 * Drives a filter panel for a QR payment document list, keeping every filter field in step with a
 * shared ListCriteria object. buildFields creates the form items from the criteria, and
 * applyFieldValues pushes criteria values back into the existing views. onBeforeDictionary fills
 * the bundle for a picker, and onDictionaryClosed writes the picked item into its field.
 * buildSummaries copies field values into the criteria and returns removable chips, and
 * onChipRemoved clears the matching criteria values and notifies the listener. Dictionary fields
 * keep the selected code in their empty text and the shown caption in their text. populate loads
 * the per-category status map before delegating to the base populate.
 */
package filter;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.account.ValueParser;
import app.criteria.ListCriteria;
import form.FormItem;
import app.util.DialogUtils;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrPaymentFragment extends FilterPanel {
    /**
     * Maps each category code to its status codes; loadStatuses clears and refills it. The keys
     * become the Categories dictionary and the values feed the Statuses dictionary.
     */
    private Map<String, List<Integer>> categoryStatuses;
    /**
     * Criteria shared with the list; its setters are used as slots: total holds the account id,
     * code the phone, status and label the min and max amounts, key the QR type, category and
     * region the TSP id and name, pageNo the status code, period, title and note the period type
     * and start and end dates, scope the category code.
     */
    private final ListCriteria state;
    /**
     * Client profile used to turn account ids into account numbers.
     */
    private final ClientProfile accounts;

    public QrPaymentFragment(Fragment context, ViewGroup tabContainer, ViewGroup summaryContainer, ListCriteria state) {
        super(context, tabContainer, summaryContainer);
        this.state = state;
        this.categoryStatuses = new HashMap();
        // Read once here, so every later account lookup in this panel uses this same profile.
        this.accounts = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    /**
     * The "no account" id gives the all-accounts caption; any other id is looked up in the profile
     * and its number is passed through AccountUtils.maskMiddle.
     */
    private String accountName(int accountId) {
        return AccountUtils.isNoAccountId(accountId) ? getString(R.string.on_all_accounts) : AccountUtils.maskMiddle(this.accounts.getAccountById(accountId).getAccountNumber(), false);
    }

    private String categoryName(String code) {
        return PaymentFormatUtils.getDocumentCategoryName(this.fragment.getContext(), code);
    }

    /**
     * "02" gives the dynamic caption, "01" the static one, and any other code, null included, the
     * all caption; for example qrTypeName(null) returns the label_all string.
     */
    private String qrTypeName(String code) {
        return getString("02".equals(code) ? R.string.qrDynamic : "01".equals(code) ? R.string.qrStatic : R.string.label_all);
    }

    /**
     * Dismissal callback for the amount tooltip: clears the min amount text, sets multi-select on
     * that field, then refreshState redraws the group so the view shows the cleared value.
     */
    private static void resetAmountRange(FieldGroup amountRange, FieldGroupLayout amountRangeLayout, Bundle bundle) {
        amountRange.getField("MinAmount").setText(null);
        amountRange.getField("MinAmount").setMultiSelect(true);
        amountRangeLayout.refreshState();
    }

    /**
     * The status map depends on the currently selected list type, so this must run before fields
     * that read categoryStatuses are built or opened.
     */
    private void loadStatuses() {
        String category = this.state.getSelected();
        Map<String, List<Integer>> statuses = MBSClient.getInstance().getUserSession().getCategoryStatusMap(category, "MyDocsList");
        // Cleared first so categories of a previously selected list type do not remain next to the
        // new ones.
        this.categoryStatuses.clear();
        this.categoryStatuses.putAll(statuses);
        StatusColors.addSpecialDocCodes(statuses);
    }

    @Override
    public void onChipRemoved(String filterKey) {
        // Each case returns the chip's criteria slots to their "no filter" values: account id 0,
        // null texts, status -1, period type PERIOD with no dates, and category "ALL".
        switch (filterKey) {
            case "Account":
                this.state.setTotal(0);
                break;
            case "PhoneNumber":
                this.state.setCode(null);
                break;
            case "AmountRange":
                this.state.setStatus(null);
                this.state.setLabel(null);
                break;
            case "QrType":
                this.state.setKey(null);
                break;
            case "TSP":
                this.state.setCategory(null);
                this.state.setRegion(null);
                break;
            case "Status":
                // -1 stands for "any status"; the Statuses dictionary puts -1 first and
                // buildSummaries makes no chip for it.
                this.state.setPageNo(-1);
                break;
            case "Period":
                // The period falls back to the PERIOD type, and the start and end dates (title and
                // note) are cleared with it.
                this.state.setPeriod(PeriodField.PeriodType.PERIOD.toString());
                this.state.setTitle(null);
                this.state.setNote(null);
                break;
            case "Category":
                // Removing the category also clears the status, because the status choices depend
                // on the category, and refreshField redraws the Status field to match.
                this.state.setScope("ALL");
                this.state.setPageNo(-1);
                refreshField("Status");
                break;
            default:
                break;
        }
        // The listener is notified after every removal, also for keys that matched no case.
        FilterPanel.FilterListener filterListener = this.listener;
        if (filterListener != null) {
            filterListener.onFiltersChanged();
        }
    }

    @Override
    public void populate() {
        // Statuses are loaded before the base populate so the category and status choices match
        // the current list type.
        loadStatuses();
        super.populate();
    }

    @Override // filter.FilterPanel
    protected List<FormItem> buildFields() {
        // For the FastPay list the QR type label is shown and the phone and status labels are
        // hidden; other lists get the reverse.
        boolean isFastPay = "SystemFastPayQR".equals(this.state.getSelected());
        WidgetField qrType = new WidgetField();
        qrType.setName("QrType");
        qrType.setCaption(getString(R.string.qrType));
        FieldType fieldType = FieldType.STRING;
        qrType.setValueType(fieldType);
        WidgetField.WidgetType widgetType = WidgetField.WidgetType.DICTIONARY;
        qrType.setType(widgetType);
        qrType.setLabel("QrCodeTypes");
        qrType.setRequired(true);
        qrType.setVisible(true);
        qrType.setEditableFlag(false);
        qrType.setEditable(true);
        // The caption goes into the text and the raw code into the empty text; buildSummaries
        // reads the code back from the empty text.
        qrType.setText(qrTypeName(this.state.getKey()));
        qrType.setEmptyText(this.state.getKey());
        qrType.setLabelVisible("SystemFastPayQR".equals(this.state.getSelected()));
        WidgetField phoneNumber = new WidgetField();
        phoneNumber.setName("PhoneNumber");
        phoneNumber.setCaption(getString(R.string.phoneNumber));
        phoneNumber.setValueType(FieldType.PHONE);
        phoneNumber.setType(widgetType);
        // Picked from the contacts dictionary; a phone has no separate code, so only its text is
        // stored and read back.
        phoneNumber.setLabel("SystemContacts");
        phoneNumber.setRequired(true);
        phoneNumber.setVisible(true);
        phoneNumber.setEnabled(true);
        phoneNumber.setEditable(true);
        phoneNumber.setText(this.state.getCode());
        phoneNumber.setLabelVisible(!isFastPay);
        WidgetField account = new WidgetField();
        account.setName("Account");
        account.setCaption(getString(R.string.Account));
        account.setValueType(fieldType);
        account.setType(widgetType);
        account.setLabel("Account");
        account.setRequired(true);
        account.setVisible(true);
        account.setEditableFlag(false);
        account.setEditable(true);
        // The account id is kept as a string in the empty text, and its masked number or the
        // all-accounts caption is shown.
        account.setText(accountName(this.state.getTotal()));
        account.setEmptyText(String.valueOf(this.state.getTotal()));
        WidgetField tsp = new WidgetField();
        tsp.setName("TSP");
        tsp.setCaption(getString(R.string.tsp));
        tsp.setValueType(fieldType);
        tsp.setType(widgetType);
        tsp.setLabel("TSP");
        tsp.setRequired(false);
        tsp.setVisible(true);
        tsp.setEditableFlag(false);
        tsp.setEditable(true);
        // The TSP name is shown while its id sits in the empty text; a chip appears only when the
        // id is set.
        tsp.setText(this.state.getRegion());
        tsp.setEmptyText(this.state.getCategory());
        // Min and max are free-text amount fields inside the AmountRange group, found by name
        // there by buildSummaries, applyFieldValues and validateAmounts.
        WidgetField minAmount = new WidgetField();
        minAmount.setName("MinAmount");
        minAmount.setCaption(getString(R.string.min_amount_label));
        FieldType fieldType2 = FieldType.AMOUNT;
        minAmount.setValueType(fieldType2);
        WidgetField.WidgetType widgetType2 = WidgetField.WidgetType.EDIT_TEXT;
        minAmount.setType(widgetType2);
        minAmount.setVisible(true);
        minAmount.setEditableFlag(true);
        minAmount.setEditable(false);
        minAmount.setText(this.state.getStatus());
        WidgetField maxAmount = new WidgetField();
        maxAmount.setName("MaxAmount");
        maxAmount.setCaption(getString(R.string.max_amount_label));
        maxAmount.setValueType(fieldType2);
        maxAmount.setType(widgetType2);
        maxAmount.setVisible(true);
        maxAmount.setEditableFlag(true);
        maxAmount.setEditable(false);
        maxAmount.setText(this.state.getLabel());
        // This group name is the key under which the group's layout appears in fieldViews and in
        // chip removal.
        FieldGroup amount = new FieldGroup("AmountRange");
        amount.addField(minAmount);
        amount.addField(maxAmount);
        PeriodField period = new PeriodField();
        // The period text holds the period type; the actual start and end dates live as secondary
        // values of the two date sub-fields.
        period.setText(this.state.getPeriod());
        period.setName("Period");
        period.setValueType(FieldType.DATE);
        period.setType(WidgetField.WidgetType.PERIOD);
        // Four period types are offered; PERIOD is also the type that removing the period chip
        // restores.
        period.addPeriodType(PeriodField.PeriodType.PERIOD).addPeriodType(PeriodField.PeriodType.TODAY).addPeriodType(PeriodField.PeriodType.WEEK).addPeriodType(PeriodField.PeriodType.MONTH);
        period.setVisible(true);
        period.setEditableFlag(false);
        PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
        startDateField.setSecondaryValue(this.state.getTitle());
        PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
        endDateField.setSecondaryValue(this.state.getNote());
        period.setStartDate(startDateField);
        period.setEndDate(endDateField);
        WidgetField category = new WidgetField();
        category.setName("Category");
        category.setCaption(getString(R.string.category));
        category.setValueType(fieldType);
        category.setType(widgetType);
        category.setLabel("Categories");
        category.setRequired(true);
        category.setVisible(true);
        category.setEditableFlag(false);
        category.setEditable(true);
        // The category code comes from scope and its caption from PaymentFormatUtils.
        category.setText(categoryName(this.state.getScope()));
        category.setEmptyText(this.state.getScope());
        WidgetField status = new WidgetField();
        status.setName("Status");
        status.setCaption(getString(R.string.status));
        status.setValueType(fieldType);
        status.setType(widgetType);
        status.setRequired(true);
        status.setLabel("Statuses");
        status.setVisible(true);
        status.setEditableFlag(false);
        status.setEditable(false);
        status.setScale(1);
        // pageNo -1 shows the label for "any status" and stores "-1" as the code.
        status.setText(StatusColors.getStatusLabel(this.state.getPageNo()));
        status.setEmptyText(String.valueOf(this.state.getPageNo()));
        status.setLabelVisible(!isFastPay);
        List<FormItem> result = new ArrayList<>();
        result.add(qrType);
        result.add(phoneNumber);
        result.add(account);
        result.add(tsp);
        result.add(amount);
        result.add(period);
        result.add(category);
        result.add(status);
        return result;
    }

    @Override // filter.FilterPanel
    protected void onBeforeDictionary(String fieldName, String dictionaryName, Bundle bundle) {
        if ("QrCodeTypes".equals(dictionaryName)) {
            bundle.putBoolean("ShowItemAll", true);
        } else if ("Account".equals(dictionaryName)) {
            bundle.putStringArray("CurrenciesCodes", new String[]{"RUR"});
            bundle.putBoolean("ShowItemAll", true);
        } else if ("Categories".equals(dictionaryName)) {
            // Built from the current map keys; with keys B and A the list becomes ALL, A, B.
            List<String> values = new ArrayList<>(this.categoryStatuses.keySet());
            // The real codes are sorted first, and "ALL" is then inserted at index 0 so it always
            // stays first.
            Collections.sort(values);
            values.add(0, "ALL");
            bundle.putStringArrayList("DICTIONARY_ITEMS", (ArrayList) values);
        } else if ("Statuses".equals(dictionaryName)) {
            List<Integer> statusCodes = new ArrayList<>();
            // The category is read from the Category field as currently picked in the panel, not
            // from the criteria, so an unapplied choice already narrows the statuses; a missing
            // view or code counts as "ALL".
            BaseFieldView categoryField = (BaseFieldView) this.fieldViews.get("Category");
            String category = categoryField != null ? categoryField.getFormField().getEmptyText() : null;
            if (category == null) {
                category = "ALL";
            }
            List<Integer> statuses = this.categoryStatuses.get(category);
            // For "ALL", or for a category with no entry in the map, the lists of every category
            // are merged. A status shared by several categories appears only once.
            if ("ALL".equals(category) || statuses == null) {
                for (List<Integer> categoryCodes : this.categoryStatuses.values()) {
                    for (Integer code : categoryCodes) {
                        // Order follows the map's iteration order; for example A: [1, 2] and B:
                        // [2, 3] give 1, 2, 3 when A is visited first.
                        if (!statusCodes.contains(code)) {
                            statusCodes.add(code);
                        }
                    }
                }
            } else {
                statusCodes.addAll(statuses);
            }
            // -1 is inserted at the front as the "any status" entry.
            statusCodes.add(0, -1);
            bundle.putIntegerArrayList("DICTIONARY_ITEMS", (ArrayList) statusCodes);
        }
    }

    @Override // filter.FilterPanel
    protected List<FilterPanel.FilterChip> buildSummaries() {
        List<FilterPanel.FilterChip> values = new ArrayList<>();
        FilterPanel.FilterChip period = null;
        for (Map.Entry<String, View> entry : this.fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Account":
                    WidgetField field_Account = ((BaseFieldView) entry.getValue()).getFormField();
                    // A missing or unparseable id becomes 0; no chip is made when the id is the
                    // "no account" id.
                    int accountId = ValueParser.asInt(field_Account.getEmptyText(), 0);
                    this.state.setTotal(accountId);
                    if (!AccountUtils.isNoAccountId(accountId)) {
                        String num = AccountUtils.maskMiddle(this.accounts.getAccountById(accountId).getAccountNumber(), false);
                        values.add(new FilterPanel.FilterChip(entry.getKey(), num));
                    }
                    break;
                case "PhoneNumber":
                    WidgetField field_PhoneNumber = ((BaseFieldView) entry.getValue()).getFormField();
                    // The phone is stored even when empty, but a chip is made only for a non-empty
                    // number.
                    this.state.setCode(field_PhoneNumber.getText());
                    if (!TextUtils.isEmpty(field_PhoneNumber.getText())) {
                        values.add(new FilterPanel.FilterChip(entry.getKey(), field_PhoneNumber.getText()));
                    }
                    break;
                case "AmountRange":
                    FieldGroup amountRange = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    String minAmount = amountRange.getField("MinAmount").getText();
                    String maxAmount = amountRange.getField("MaxAmount").getText();
                    // Both amounts are stored raw; a chip appears when at least one is set, with
                    // "..." for the missing side, so min 100 and no max shows the formatted 100
                    // followed by " - ...".
                    this.state.setStatus(amountRange.getField("MinAmount").getText());
                    this.state.setLabel(amountRange.getField("MaxAmount").getText());
                    if (!TextUtils.isEmpty(minAmount) || !TextUtils.isEmpty(maxAmount)) {
                        String textMinAmount = TextUtils.isEmpty(minAmount) ? "..." : AmountFormatter.formatString(minAmount);
                        String textMaxAmount = TextUtils.isEmpty(maxAmount) ? "..." : AmountFormatter.formatString(maxAmount);
                        values.add(new FilterPanel.FilterChip(entry.getKey(), String.format("%s - %s", textMinAmount, textMaxAmount)));
                    }
                    break;
                case "QrType":
                    WidgetField field_QrType = ((BaseFieldView) entry.getValue()).getFormField();
                    // The code comes from the empty text while the chip shows the caption from the
                    // text.
                    this.state.setKey(field_QrType.getEmptyText());
                    if (!TextUtils.isEmpty(field_QrType.getEmptyText())) {
                        values.add(new FilterPanel.FilterChip(entry.getKey(), field_QrType.getText()));
                    }
                    break;
                case "TSP":
                    WidgetField field_TSP = ((BaseFieldView) entry.getValue()).getFormField();
                    this.state.setCategory(field_TSP.getEmptyText());
                    this.state.setRegion(field_TSP.getText());
                    if (!TextUtils.isEmpty(field_TSP.getEmptyText())) {
                        values.add(new FilterPanel.FilterChip(entry.getKey(), field_TSP.getText()));
                    }
                    break;
                case "Status":
                    WidgetField field_Status = ((BaseFieldView) entry.getValue()).getFormField();
                    // An unparseable or missing status becomes -1, which stores "any status" and
                    // skips the chip.
                    int status = ValueParser.asInt(field_Status.getEmptyText(), -1);
                    this.state.setPageNo(status);
                    if (status != -1) {
                        values.add(new FilterPanel.FilterChip(entry.getKey(), StatusColors.getStatusLabel(status)));
                    }
                    break;
                case "Period":
                    PeriodField period_Period = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    String startDatePeriod = period_Period.getStartDate().getSecondaryValue();
                    String endDatePeriod = period_Period.getEndDate().getSecondaryValue();
                    // Non-empty date values must be numeric strings, because Long.parseLong throws
                    // NumberFormatException otherwise.
                    this.state.setPeriod(period_Period.getText());
                    this.state.setTitle(startDatePeriod);
                    this.state.setNote(endDatePeriod);
                    if (!TextUtils.isEmpty(startDatePeriod) || !TextUtils.isEmpty(endDatePeriod)) {
                        String startDate = TextUtils.isEmpty(startDatePeriod) ? "..." : DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(startDatePeriod)));
                        String endDate = TextUtils.isEmpty(endDatePeriod) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(endDatePeriod));
                        // The period chip is kept aside and always shown first
                        period = new FilterPanel.FilterChip(entry.getKey(), String.format("%s - %s", startDate, endDate));
                    }
                    break;
                case "Category":
                    WidgetField field_Category = ((BaseFieldView) entry.getValue()).getFormField();
                    String category = field_Category.getEmptyText();
                    this.state.setScope(category);
                    // No chip is shown for an empty category or for "ALL".
                    if (!TextUtils.isEmpty(category) && !"ALL".equals(category)) {
                        values.add(new FilterPanel.FilterChip(entry.getKey(), field_Category.getText()));
                    }
                    break;
                default:
                    break;
            }
        }
        if (period != null) {
            // Placed at index 0 after the loop so its position does not depend on the map's order.
            values.add(0, period);
        }
        return values;
    }

    @Override // filter.FilterPanel
    public void onDictionaryClosed(Bundle data) {
        String dictionaryName = data.getString("DictionaryName");
        if (dictionaryName == null) {
            return;
        }
        ContentValues item = data.getParcelable("DictionaryItemData");
        if (item == null) {
            return;
        }
        BaseFieldView targetView = null;
        String value = null;
        // value and iIntValue are only filled in the Account branch.
        int iIntValue = 0;
        switch (dictionaryName) {
            case "Categories":
                String category = item.getAsString("Value");
                // The target view is found by the field name the picker sends back in the bundle.
                BaseFieldView categoryView = (BaseFieldView) this.fieldViews.get(data.getString("FieldName"));
                if (categoryView != null) {
                    targetView = categoryView;
                }
                if (targetView != null) {
                    WidgetField field_Category = targetView.getFormField();
                    // A different category resets the selected status
                    if (!category.equals(field_Category.getEmptyText())) {
                        BaseFieldView statusView = (BaseFieldView) this.fieldViews.get("Status");
                        if (statusView != null) {
                            WidgetField field_Status = statusView.getFormField();
                            // The status is set back to -1, both its caption and its code.
                            field_Status.setText(StatusColors.getStatusLabel(-1L));
                            field_Status.setEmptyText(String.valueOf(-1));
                            statusView.updateVisibility();
                        }
                    }
                    field_Category.setEmptyText(category);
                    field_Category.setText(categoryName(category));
                    targetView.updateVisibility();
                    return;
                }
                return;
            case "TSP":
                String tspId = item.getAsString("BankRecordID");
                String tspName = item.getAsString("CustomName");
                // A custom TSP name wins; the plain name is used when it is empty or missing.
                if (TextUtils.isEmpty(tspName)) {
                    tspName = item.getAsString("Name");
                }
                BaseFieldView tspView = (BaseFieldView) this.fieldViews.get(data.getString("FieldName"));
                if (tspView != null) {
                    targetView = tspView;
                }
                if (targetView != null) {
                    WidgetField field_TSP = targetView.getFormField();
                    field_TSP.setEmptyText(tspId);
                    field_TSP.setText(tspName);
                    targetView.updateVisibility();
                    return;
                }
                return;
            case "QrCodeTypes":
                String code = item.getAsString("Value");
                BaseFieldView qrTypeView = (BaseFieldView) this.fieldViews.get(data.getString("FieldName"));
                if (qrTypeView != null) {
                    targetView = qrTypeView;
                }
                if (targetView != null) {
                    WidgetField field_QrType = targetView.getFormField();
                    field_QrType.setEmptyText(code);
                    field_QrType.setText(qrTypeName(code));
                    targetView.updateVisibility();
                    return;
                }
                return;
            case "Account":
                String accountId = item.getAsString("Value");
                // The picked value is normalised through an int, so an unparseable value is stored
                // as "0".
                iIntValue = ValueParser.asInt(accountId, 0);
                value = String.valueOf(iIntValue);
                BaseFieldView accountView = (BaseFieldView) this.fieldViews.get(data.getString("FieldName"));
                if (accountView != null) {
                    targetView = accountView;
                }
                if (targetView != null) {
                    WidgetField field_Account = targetView.getFormField();
                    field_Account.setEmptyText(value);
                    field_Account.setText(accountName(iIntValue));
                    targetView.updateVisibility();
                    return;
                }
                return;
            case "SystemContacts":
                String phone = item.getAsString("PHONE_NUMBER");
                BaseFieldView phoneView = (BaseFieldView) this.fieldViews.get(data.getString("FieldName"));
                if (phoneView != null) {
                    targetView = phoneView;
                }
                if (targetView != null) {
                    // Only the phone text is set, matching how buildSummaries reads the phone.
                    targetView.getFormField().setText(phone);
                    targetView.updateVisibility();
                    return;
                }
                return;
            case "Statuses":
                String status = item.getAsString("Value");
                // An unparseable value becomes -1, the "any status" code.
                int statusCode = ValueParser.asInt(status, -1);
                String statusCodeText = String.valueOf(statusCode);
                // The Status view is always looked up by its fixed name rather than by the
                // returned field name.
                BaseFieldView statusView = (BaseFieldView) this.fieldViews.get("Status");
                if (statusView != null) {
                    targetView = statusView;
                }
                if (targetView != null) {
                    WidgetField statusField = targetView.getFormField();
                    statusField.setText(StatusColors.getStatusLabel(statusCode));
                    statusField.setEmptyText(statusCodeText);
                    targetView.updateVisibility();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // filter.FilterPanel
    protected void applyFieldValues() {
        boolean isFastPay = "SystemFastPayQR".equals(this.state.getSelected());
        for (Map.Entry<String, View> entry : this.fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Period":
                    WidgetField field_Period = ((BaseFieldView) entry.getValue()).getFormField();
                    PeriodField period_Period = (PeriodField) field_Period;
                    // The period type goes to the text and the start and end dates to the
                    // sub-fields' secondary values.
                    period_Period.setText(this.state.getPeriod());
                    period_Period.getStartDate().setSecondaryValue(this.state.getTitle());
                    period_Period.getEndDate().setSecondaryValue(this.state.getNote());
                    break;
                case "QrType":
                    WidgetField field_QrType = ((BaseFieldView) entry.getValue()).getFormField();
                    field_QrType.setText(qrTypeName(this.state.getKey()));
                    field_QrType.setEmptyText(this.state.getKey());
                    field_QrType.setLabelVisible("SystemFastPayQR".equals(this.state.getSelected()));
                    break;
                case "Status":
                    WidgetField field_Status = ((BaseFieldView) entry.getValue()).getFormField();
                    field_Status.setText(StatusColors.getStatusLabel(this.state.getPageNo()));
                    field_Status.setEmptyText(String.valueOf(this.state.getPageNo()));
                    field_Status.setLabelVisible(!isFastPay);
                    break;
                case "TSP":
                    WidgetField field_TSP = ((BaseFieldView) entry.getValue()).getFormField();
                    field_TSP.setText(this.state.getRegion());
                    field_TSP.setEmptyText(this.state.getCategory());
                    break;
                case "Category":
                    WidgetField field_Category = ((BaseFieldView) entry.getValue()).getFormField();
                    field_Category.setEmptyText(this.state.getScope());
                    field_Category.setText(categoryName(this.state.getScope()));
                    break;
                case "AmountRange":
                    FieldGroup amountRange = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    // Min takes the status slot and max the label slot, as buildSummaries stores
                    // them.
                    amountRange.getField("MinAmount").setText(this.state.getStatus());
                    amountRange.getField("MaxAmount").setText(this.state.getLabel());
                    ((FieldGroupLayout) entry.getValue()).refreshState();
                    // continue skips the updateVisibility call after the switch, because the group
                    // layout was already redrawn by refreshState.
                    continue;
                case "PhoneNumber":
                    WidgetField field_PhoneNumber = ((BaseFieldView) entry.getValue()).getFormField();
                    field_PhoneNumber.setText(this.state.getCode());
                    field_PhoneNumber.setLabelVisible(!isFastPay);
                    break;
                case "Account":
                    WidgetField field_Account = ((BaseFieldView) entry.getValue()).getFormField();
                    field_Account.setText(accountName(this.state.getTotal()));
                    field_Account.setEmptyText(String.valueOf(this.state.getTotal()));
                    break;
                default:
                    // Keys without a case skip the redraw.
                    continue;
            }
            ((BaseFieldView) entry.getValue()).updateVisibility();
        }
    }

    @Override // filter.FilterPanel
    protected boolean validateAmounts() {
        FieldGroupLayout amountRangeLayout = (FieldGroupLayout) this.fieldViews.get("AmountRange");
        if (amountRangeLayout != null) {
            FieldGroup amountRange = amountRangeLayout.getSubgroupField();
            String minAmount = amountRange.getField("MinAmount").getText();
            String maxAmount = amountRange.getField("MaxAmount").getText();
            if (!TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty(maxAmount)) {
                // Text that does not parse counts as 0.0, so a min of "abc" is compared as 0.
                double dMinAmount = ValueParser.asDouble(minAmount, 0.0);
                double dMaxAmount = ValueParser.asDouble(maxAmount, 0.0);
                // Max below min: show a hint and clear the min amount once it is dismissed
                if (Double.compare(dMaxAmount, dMinAmount) < 0 && this.fragment.getActivity() != null) {
                    String tooltip = this.fragment.getString(R.string.min_amount_must_less_then_max_amount);
                    // Dismissing the tooltip clears the min amount through resetAmountRange.
                    DialogUtils.showTooltipWithListener((AppCompatActivity) this.fragment.getActivity(), tooltip, bundle -> resetAmountRange(amountRange, amountRangeLayout, bundle));
                    return false;
                }
            }
        }
        return true;
    }
}
