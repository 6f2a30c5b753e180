/*
 * Builds the transfer filter form and keeps it in step with a shared PageCriteria, whose generic
 * slots hold the filter values: page is the account id, owner the receiver, scope the category,
 * limit the status code, period/reference/detail the period type and its start and end, and
 * label/remark the minimum and maximum amounts. buildFields creates field models from the
 * criteria. applyFieldValues writes the criteria back into existing views. buildSummaries copies
 * the views into the criteria and returns chips for non-default values. onBeforeDictionary
 * prepares the picker arguments and onDictionaryClosed applies picker results, where a category
 * change resets the status. Removing a chip resets the matching criteria and notifies the
 * listener.
 */
package filter;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.account.ValueParser;
import app.criteria.PageCriteria;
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

import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransferFilterForm extends FilterPanel {

    private PageCriteria criteria;
    private ClientProfile profile;
    /**
     * Status codes keyed by category name. They are loaded once in the constructor and feed the
     * status picker.
     */
    private Map<String, List<Integer>> statusesByCategory;

    public TransferFilterForm(Fragment fragment, ViewGroup summariesLayout, ViewGroup fieldsLayout, PageCriteria criteria) {
        super(fragment, summariesLayout, fieldsLayout);
        this.criteria = criteria;
        // Captured once at construction, so account labels and currency codes are resolved against
        // this profile.
        this.profile = MBSClient.getInstance().getForegroundState().getProfile();
        loadStatusMap();
    }

    /**
     * Ids that AccountUtils treats as no account show the all-accounts text. Any other id shows
     * that account's number from the profile, masked in the middle.
     */
    private String accountLabel(int accountId) {
        if (AccountUtils.isNoAccountId(accountId)) {
            return getString(R.string.on_all_accounts);
        }
        return AccountUtils.maskMiddle(profile.getAccountById(accountId).getAccountNumber(), false);
    }

    /**Сбрасывает значение минимальной суммы сравнения в случае когда оно больше максимальной*/
    private static void resetAmountRange(FieldGroup fieldGroup, FieldGroupLayout fieldGroupLayout, Bundle dlgArgs) {
        // Only the minimum is cleared and the maximum is kept. refreshState then redraws the
        // group.
        fieldGroup.getField("MinAmount").setText(null);
        fieldGroup.getField("MinAmount").setMultiSelect(true);
        fieldGroupLayout.refreshState();
    }

    private void loadStatusMap() {
        // Special document codes are merged into the map right after loading, so the pickers and
        // chips see them too.
        statusesByCategory = MBSClient.getInstance().getUserSession().getCategoryStatusMap("CurTransfer", "MainPage");
        StatusColors.addSpecialDocCodes(statusesByCategory);
    }

    @Override
    public void onChipRemoved(String key) {
        // Each case returns criteria to the values that buildSummaries turns into no chip: period
        // type PERIOD with no dates, null receiver, scope ALL, status -1, and null amounts. The
        // Account case sets page to 0.
        switch (key) {
            case "Period":
                criteria.setPeriod(PeriodField.PeriodType.PERIOD.toString());
                criteria.setReference(null);
                criteria.setDetail(null);
                break;
            case "Receiver":
                criteria.setOwner(null);
                break;
            case "Category":
                criteria.setScope("ALL");
                criteria.setLimit(-1);
                // The status list depends on the category, so the status goes back to -1 and the
                // Status field has to be refreshed after the scope goes back to ALL.
                refreshField("Status");
                break;
            case "AmountRange":
                criteria.setLabel(null);
                criteria.setRemark(null);
                break;
            case "Status":
                criteria.setLimit(-1);
                break;
            case "Account":
                criteria.setPage(0);
                break;
        }
        // Runs for every key, including keys that match no case, so the listener always sees the
        // updated criteria.
        if (listener != null) listener.onFiltersChanged();
    }

    @Override
    protected List<FormItem> buildFields() {
        // Dictionary fields keep the shown label in text and the raw value (account id, category
        // code, status code) in emptyText. buildSummaries and the pickers read that raw value
        // back.
        WidgetField payerField = new WidgetField();
        payerField.setName("Account");
        payerField.setCaption(getString(R.string.payer_account));
        payerField.setValueType(FieldType.STRING);
        payerField.setType(WidgetField.WidgetType.DICTIONARY);
        payerField.setLabel("Account");
        payerField.setRequired(true);
        payerField.setVisible(true);
        payerField.setEnabled(false);
        payerField.setEditable(true);
        // The label and the raw id both come from criteria.getPage(), so the field opens on the
        // saved account.
        payerField.setText(accountLabel(criteria.getPage()));
        payerField.setEmptyText(String.valueOf(criteria.getPage()));

        WidgetField receiverField = new WidgetField();
        receiverField.setName("Receiver");
        receiverField.setCaption(getString(R.string.receiver_label));
        receiverField.setValueType(FieldType.STRING);
        receiverField.setType(WidgetField.WidgetType.EDIT_TEXT);
        receiverField.setVisible(true);
        receiverField.setEnabled(true);
        receiverField.setEditable(false);
        receiverField.setText(criteria.getOwner());

        WidgetField categoryField = new WidgetField();
        categoryField.setName("Category");
        categoryField.setCaption(getString(R.string.category));
        categoryField.setValueType(FieldType.STRING);
        categoryField.setType(WidgetField.WidgetType.DICTIONARY);
        categoryField.setRequired(true);
        categoryField.setLabel("Categories");
        categoryField.setVisible(true);
        categoryField.setEnabled(false);
        categoryField.setEditable(false);
        categoryField.setScale(1);
        categoryField.setText(PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), criteria.getScope()));
        categoryField.setEmptyText(criteria.getScope());

        WidgetField statusField = new WidgetField();
        statusField.setName("Status");
        statusField.setCaption(getString(R.string.status));
        statusField.setValueType(FieldType.STRING);
        statusField.setType(WidgetField.WidgetType.DICTIONARY);
        statusField.setRequired(true);
        statusField.setLabel("Statuses");
        statusField.setVisible(true);
        statusField.setEnabled(false);
        statusField.setEditable(false);
        statusField.setScale(1);
        // The label comes from the saved status code, and -1 stands for no status filter.
        statusField.setText(StatusColors.getStatusLabel(criteria.getLimit()));
        statusField.setEmptyText(String.valueOf(criteria.getLimit()));

        PeriodField periodField = new PeriodField();
        // The text holds the period type name, the same value that buildSummaries saves back
        // through setPeriod.
        periodField.setText(criteria.getPeriod());
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        periodField.addPeriodType(PeriodField.PeriodType.PERIOD).addPeriodType(PeriodField.PeriodType.TODAY).addPeriodType(PeriodField.PeriodType.WEEK)
                .addPeriodType(PeriodField.PeriodType.MONTH);
        periodField.setVisible(true);
        periodField.setEnabled(false);

        // Start and end values are taken from criteria, so the period chip stays hidden until dates
        // are saved or picked.
        PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
        startDateField.setSecondaryValue(criteria.getReference());
        PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
        endDateField.setSecondaryValue(criteria.getDetail());
        periodField.setStartDate(startDateField);
        periodField.setEndDate(endDateField);

        WidgetField minAmountField = new WidgetField();
        minAmountField.setName("MinAmount");
        minAmountField.setCaption(getString(R.string.min_amount_label));
        minAmountField.setValueType(FieldType.AMOUNT);
        minAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        minAmountField.setVisible(true);
        minAmountField.setEnabled(true);
        minAmountField.setEditable(false);
        minAmountField.setText(criteria.getLabel());

        WidgetField maxAmountField = new WidgetField();
        maxAmountField.setName("MaxAmount");
        maxAmountField.setCaption(getString(R.string.max_amount_label));
        maxAmountField.setValueType(FieldType.AMOUNT);
        maxAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        maxAmountField.setVisible(true);
        maxAmountField.setEnabled(true);
        maxAmountField.setEditable(false);
        maxAmountField.setText(criteria.getRemark());

        // Both bounds sit in one group under the single key AmountRange, so they produce one chip
        // and validateAmounts can compare them.
        FieldGroup amountRangeField = new FieldGroup("AmountRange");
        amountRangeField.addField(minAmountField);
        amountRangeField.addField(maxAmountField);

        List<FormItem> items = new ArrayList<>();
        items.add(payerField);
        items.add(receiverField);
        items.add(categoryField);
        items.add(statusField);
        items.add(periodField);
        items.add(amountRangeField);

        return items;
    }

    @Override
    protected void onBeforeDictionary(String fieldName, String dictionaryLabel, Bundle args) {
        // Fills the picker's argument Bundle according to the dictionary label set on the field.
        switch (dictionaryLabel) {
            case "Categories":
                ArrayList<String> categories = new ArrayList<>(5);
                // ALL comes first and is the value that buildSummaries treats as no category
                // filter.
                categories.add("ALL");
                categories.add("DRAFTS");
                categories.add("COMPLETE");
                categories.add("NEW");
                categories.add("IN_PROCESS");
                categories.add("REJECTED");
                args.putStringArrayList("DICTIONARY_ITEMS",categories);
                break;

            case "Statuses":
                ArrayList<Integer> categoryStatuses = new ArrayList<>();
                // The category is read from the form view rather than the saved criteria, so an
                // unsaved category pick narrows the status list at once.
                BaseFieldView categoryView = (BaseFieldView) fieldViews.get("Category");
                String category = categoryView != null ? categoryView.getFormField().getEmptyText() : null;
                if (category == null) category = "ALL";

                List<Integer> statuses = statusesByCategory.get(category);
                // ALL, or a category missing from the map, offers the union of every list with
                // duplicates removed, in map iteration order. For example, lists [1,2] and [2,3]
                // give [1,2,3].
                if ("ALL".equals(category) || statuses == null) {
                    for (List<Integer> st : statusesByCategory.values()) {
                        for (Integer code : st) {
                            if (!categoryStatuses.contains(code)) categoryStatuses.add(code);
                        }
                    }
                } else {
                    categoryStatuses.addAll(statuses);
                }
                // -1, the no-filter status, is put at the front, so [1,2,3] becomes [-1,1,2,3].
                categoryStatuses.add(0,-1);
                args.putIntegerArrayList("DICTIONARY_ITEMS", categoryStatuses);
                break;

            case "Account":
                // The currency comes from the saved account id and is passed as a one-element
                // array, along with the ShowItemAll flag for the picker.
                String currencyCode = AccountUtils.resolveCurrencyCode(criteria.getPage(), profile);
                args.putStringArray("CurrenciesCodes", new String[]{currencyCode});
                args.putBoolean("ShowItemAll", true);
                break;
        }
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        // Saves every field value into criteria as a side effect and makes chips only for values
        // that differ from their defaults.
        List<FilterChip> items = new ArrayList<>();
        // The period chip is held aside and inserted at index 0 at the end, so it comes first
        // whatever order the map yields.
        FilterChip time = null;

        for (Map.Entry<String, View> v : fieldViews.entrySet()) {
            switch (v.getKey()) {
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) v.getValue()).getFormField();
                    String startValue = periodField.getStartDate().getSecondaryValue();
                    String endValue = periodField.getEndDate().getSecondaryValue();

                    criteria.setPeriod(periodField.getText());
                    criteria.setReference(startValue);
                    criteria.setDetail(endValue);

                    // A chip appears when either date is set, and a missing end shows as "...". A
                    // start with no end gives "start date - ...".
                    if (!TextUtils.isEmpty(startValue) || !TextUtils.isEmpty(endValue)) {
                        String start = TextUtils.isEmpty(startValue) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(startValue));
                        String end = TextUtils.isEmpty(endValue) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(endValue));
                        time = new FilterChip(v.getKey(), String.format("%s - %s", start, end));
                    }
                    break;

                case "Category":
                    String categoryTypeName = ((BaseFieldView) v.getValue()).getFormField().getEmptyText();
                    criteria.setScope(categoryTypeName);
                    // ALL is still saved to criteria but produces no chip.
                    if (!"ALL".equals(categoryTypeName)) {
                        String scopeLabel = PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), categoryTypeName);
                        items.add(new FilterChip(v.getKey(), scopeLabel));
                    }
                    break;

                case "Status":
                    // An empty or unparseable value becomes -1, which is saved and produces no
                    // chip.
                    int statusCode = ValueParser.asInt(((BaseFieldView) v.getValue()).getFormField().getEmptyText(), -1);
                    criteria.setLimit(statusCode);
                    if (statusCode != -1) {
                        items.add(new FilterChip(v.getKey(), StatusColors.getStatusLabel(statusCode)));
                    }
                    break;

                case "Receiver":
                    String receiverName = ((BaseFieldView) v.getValue()).getFormField().getText();
                    criteria.setOwner(receiverName);
                    if (!TextUtils.isEmpty(receiverName)) {
                        items.add(new FilterChip(v.getKey(), receiverName));
                    }
                    break;

                case "AmountRange":
                    FieldGroup amountRangeField = ((FieldGroupLayout) v.getValue()).getSubgroupField();
                    String minAmount = amountRangeField.getField("MinAmount").getText();
                    String maxAmount = amountRangeField.getField("MaxAmount").getText();

                    // The raw strings are saved. Only the chip text is formatted, so min 100 with
                    // no max shows the formatted 100 followed by " - ...".
                    criteria.setLabel(amountRangeField.getField("MinAmount").getText());
                    criteria.setRemark(amountRangeField.getField("MaxAmount").getText());

                    if (!TextUtils.isEmpty(minAmount) || !TextUtils.isEmpty(maxAmount)) {
                        String min = TextUtils.isEmpty(minAmount) ? "..." : AmountFormatter.formatString(minAmount);
                        String max = TextUtils.isEmpty(maxAmount) ? "..." : AmountFormatter.formatString(maxAmount);
                        items.add(new FilterChip(v.getKey(), String.format("%s - %s", min, max)));
                    }
                    break;

                case "Account":
                    // An unparseable id falls back to 0. For a no-account id the id is still
                    // saved, no chip is made, and continue moves on to the next entry.
                    int accountId = ValueParser.asInt(((BaseFieldView) v.getValue()).getFormField().getEmptyText(), 0);
                    criteria.setPage(accountId);
                    if (AccountUtils.isNoAccountId(accountId)) continue;
                    String idWithNumber = AccountUtils.maskMiddle(profile.getAccountById(accountId).getAccountNumber(), false);
                    items.add(new FilterChip(v.getKey(), idWithNumber));
                    break;
            }
        }
        if (time != null) items.add(0, time);
        return items;
    }

    @Override
    public void onDictionaryClosed(Bundle args) {
        // Results are told apart by dictionary name. A bundle without a name is ignored.
        String dictionaryName = args.getString("DictionaryName");
        if (dictionaryName == null) return;
        ContentValues values = args.getParcelable("DictionaryItemData");
        WidgetField field;
        BaseFieldView fieldView;

        switch (dictionaryName) {
            case "RemoteCorresp":
                // Uses NameShort when the picker returned item data, and otherwise the plain Text
                // entry.
                String text = values != null ? values.getAsString("NameShort") : args.getString("Text");
                fieldView = (BaseFieldView) fieldViews.get("Receiver");
                if (fieldView == null) return;
                field = fieldView.getFormField();
                field.setText(text);
                fieldView.updateVisibility();
                break;

            case "Categories":
                // Without item data the current category and status stay as they are.
                if (values == null) return;
                fieldView = (BaseFieldView) fieldViews.get("Category");
                if (fieldView == null) return;

                String newScope = values.getAsString("Value");
                WidgetField f = fieldView.getFormField();

                // Status goes back to -1 only when the category really changes, because the old
                // status may not be in the new category's list. Picking the same category keeps
                // the status.
                if (!newScope.equals(f.getEmptyText())) {
                    BaseFieldView fw = (BaseFieldView) fieldViews.get("Status");
                    if (fw != null) {
                        WidgetField sf = fw.getFormField();
                        sf.setText(StatusColors.getStatusLabel(-1L));
                        sf.setEmptyText(String.valueOf(-1));
                        fw.updateVisibility();
                    }
                }
                f.setText(PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), newScope));
                // emptyText holds the category code that the Statuses picker and buildSummaries
                // read.
                f.setEmptyText(newScope);
                fieldView.updateVisibility();
                break;

            case "Statuses":
                if (values == null) return;
                fieldView = (BaseFieldView) fieldViews.get("Status");
                if (fieldView == null) return;
                // An unparseable value becomes -1, so the field shows the no-filter status.
                int statusCode = ValueParser.asInt(values.getAsString("Value"), -1);
                String statusId = String.valueOf(statusCode);
                field = fieldView.getFormField();
                field.setText(StatusColors.getStatusLabel(statusCode));
                field.setEmptyText(statusId);
                fieldView.updateVisibility();
                break;

            case "Account":
                if (values == null) return;
                // An unparseable value becomes 0 and is labelled through accountLabel like any
                // other id.
                int value = ValueParser.asInt(values.getAsString("Value"), 0);
                String stringValue = String.valueOf(value);
                fieldView = (BaseFieldView) fieldViews.get("Account");
                if (fieldView == null) return;
                field = fieldView.getFormField();
                field.setEmptyText(stringValue);
                field.setText(accountLabel(value));
                fieldView.updateVisibility();
                break;
        }
    }

    @Override
    protected void applyFieldValues() {
        // Works opposite to buildSummaries: each view is overwritten from the saved criteria,
        // which discards any edits made since the criteria were last set.
        for(Map.Entry<String, View> v : fieldViews.entrySet()) {
            switch (v.getKey()) {
                case "Account":
                    WidgetField amountField = ((BaseFieldView) v.getValue()).getFormField();
                    amountField.setText(accountLabel(criteria.getPage()));
                    amountField.setEmptyText(String.valueOf(criteria.getPage()));
                    ((BaseFieldView) v.getValue()).updateVisibility();
                    break;

                case "Category":
                    WidgetField f = ((BaseFieldView) v.getValue()).getFormField();
                    f.setText(PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), criteria.getScope()));
                    f.setEmptyText(criteria.getScope());
                    ((BaseFieldView) v.getValue()).updateVisibility();
                    break;

                case "Status":
                    WidgetField statusField = ((BaseFieldView) v.getValue()).getFormField();
                    statusField.setText(StatusColors.getStatusLabel(criteria.getLimit()));
                    statusField.setEmptyText(String.valueOf(criteria.getLimit()));
                    ((BaseFieldView) v.getValue()).updateVisibility();
                    break;

                case "Receiver":
                    ((BaseFieldView) v.getValue()).getFormField().setText(criteria.getOwner());
                    ((BaseFieldView) v.getValue()).updateVisibility();
                    break;

                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) v.getValue()).getFormField();
                    periodField.setText(criteria.getPeriod());
                    periodField.getStartDate().setSecondaryValue(criteria.getReference());
                    periodField.getEndDate().setSecondaryValue(criteria.getDetail());
                    ((BaseFieldView) v.getValue()).updateVisibility();
                    break;

                case "AmountRange":
                    // The amount group is redrawn with refreshState, unlike the single fields,
                    // which use updateVisibility.
                    FieldGroup amountRange = ((FieldGroupLayout) v.getValue()).getSubgroupField();
                    amountRange.getField("MinAmount").setText(criteria.getLabel());
                    amountRange.getField("MaxAmount").setText(criteria.getRemark());
                    ((FieldGroupLayout) v.getValue()).refreshState();
                    break;
            }
        }
    }

    @Override
    protected boolean validateAmounts() {
        FieldGroupLayout groupView = (FieldGroupLayout) fieldViews.get("AmountRange");
        // A form without the amount group has nothing to compare.
        if (groupView == null) return true;

        FieldGroup field = groupView.getSubgroupField();
        String minAmount = field.getField("MinAmount").getText();
        String maxAmount = field.getField("MaxAmount").getText();

        // Both bounds must be filled for a check. With one side empty the form always passes.
        if (!TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty((maxAmount))) {

            // Text that does not parse counts as 0. For example, min "abc" and max 50 compares 50
            // with 0 and passes.
            double min = ValueParser.asDouble(minAmount, 0d);
            double max = ValueParser.asDouble(maxAmount, 0d);

            // Equal amounts pass: min 100 and max 100 is accepted, while min 500 and max 100 is
            // rejected. When fragment.getActivity() is null the check passes even with min above max.
            if (Double.compare(max, min) < 0 && fragment.getActivity() != null) {
                String message = fragment.getString(R.string.min_amount_must_less_then_max_amount);
                // The tooltip's callback clears the minimum through resetAmountRange, and the
                // method returns false straight away.
                DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(), message,
                        args -> TransferFilterForm.resetAmountRange(field, groupView, args));
                return false;
            }
        }

        return true;
    }
}
