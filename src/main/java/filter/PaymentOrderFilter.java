/*
 * Builds the filter panel for the payment order list and keeps its form fields and a shared
 * OrderedCriteria object in step. buildFields creates the form items from the criteria.
 * onBeforeDictionary prepares each picker, and onDictionaryClosed writes the picked value back
 * into its field. buildSummaries reads every field view back into the criteria and produces the
 * chips, and applyFieldValues copies the criteria back into the views. Each dictionary field shows
 * its label in text and keeps its code (account id, category, status) in empty text. The criteria
 * object is changed in place, so the caller sees every update.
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
import androidx.fragment.app.FragmentActivity;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.account.ValueParser;

import app.criteria.OrderedCriteria;

import form.FormItem;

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
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Фильтр списка платёжных поручений.
 * Состоит из полей: счет плательщика, получатель, категория, статус, период и диапазон сумм.
 */
public class PaymentOrderFilter extends FilterPanel {

    /**
     * Criteria owned by the caller and changed in place. Its slots hold this filter's values:
     * offset is the payer account id, page the receiver account id, owner the correspondent name,
     * scope the category, limit the status (-1 means any), period/code/title the period type and
     * its start and end, note/tag the min and max amount, and priority the receiver mode.
     */
    private OrderedCriteria params;
    /**
     * Set once from the initial scope in the constructor. Later scope changes made by the filter
     * do not update it.
     */
    private boolean forRevoke;
    /**
     * Category code mapped to the status codes that the Statuses dictionary offers for it.
     */
    private Map<String, List<Integer>> statusesByCategory;
    /**
     * Profile used to turn account ids back into account numbers for labels and chips.
     */
    private ClientProfile accounts;

    public PaymentOrderFilter(Fragment fragment, ViewGroup container, ViewGroup chipsContainer,
                              OrderedCriteria requestParams) {
        // forRevoke must be set before loadStatusMap runs, because that method branches on it and
        // reads the scope as a category.
        super(fragment, container, chipsContainer);
        params = requestParams;
        forRevoke = "FOR_REVOKE".equals(params.getScope());
        loadStatusMap();
        accounts = MBSClient.getInstance().getForegroundState().getProfile();
    }

    /**
     * Returns the all-accounts string when AccountUtils treats the id as no account. Otherwise it
     * returns the account's number with its middle masked. The payer field, the receiver field and
     * the account picker result all use it.
     */
    private String accountLabel(int accountId) {
        if (AccountUtils.isNoAccountId(accountId)) {
            return getString(R.string.on_all_accounts);
        }
        return AccountUtils.maskMiddle(accounts.getAccountById(accountId).getAccountNumber(), false);
    }

    /**
     * Called from the amount validation tooltip. It clears the minimum amount and refreshes the
     * group layout so the view shows the cleared value. The Bundle is not read.
     */
    private static void resetMinAmount(FieldGroup fieldGroup, FieldGroupLayout fieldGroupLayout, Bundle args) {
        fieldGroup.getField("MinAmount").setText(null);
        fieldGroup.getField("MinAmount").setMultiSelect(true);
        fieldGroupLayout.refreshState();
    }

    private void loadStatusMap() {
        MBSClient client = MBSClient.getInstance();
        // In revoke mode only the current scope's statuses are loaded, in a single-entry map keyed
        // by that scope.
        if (forRevoke) {
            String category = params.getScope();
            List<Integer> statusList = client.getUserSession().getStatusIds("PaymentOrder", category);
            statusesByCategory = Collections.singletonMap(category, statusList);
        } else {
            // Otherwise the full category-to-statuses map for the payments list is used.
            statusesByCategory = client.getUserSession().getCategoryStatusMap("PaymentOrder", "PaymentsList");
        }
        // The resulting map, in either mode, is passed to addSpecialDocCodes before any dictionary
        // reads it.
        StatusColors.addSpecialDocCodes(statusesByCategory);
    }

    /**
     * Sets every receiver property from the current priority, so buildFields and applyFieldValues
     * give the same result. Empty strings are the starting values, which leaves the field blank
     * and its label hidden for any unlisted priority.
     */
    private void fillReceiverField(WidgetField receiverField) {
        String text = "";
        String emptyText = text;
        String label = text;
        boolean visible = false;
        boolean required = true;
        // 1 — выбор счета получателя, 2 и 3 — выбор корреспондента
        switch (params.getPriority()) {
            // Account mode: the text is the label of the account in page, and the empty text keeps
            // the raw id. For example, page 42 gives emptyText "42" and the masked number of
            // account 42.
            case 1:
                text = accountLabel(params.getPage());
                emptyText = String.valueOf(params.getPage());
                label = "Account";
                visible = true;
                break;
            // Correspondent mode: only the name is kept, and the field is not required.
            case 2:
            case 3:
                text = params.getOwner();
                label = "RemoteCorresp";
                visible = true;
                required = false;
                break;
            default:
                required = false;
                break;
        }
        receiverField.setText(text);
        receiverField.setEmptyText(emptyText);
        receiverField.setLabel(label);
        receiverField.setLabelVisible(visible);
        receiverField.setRequired(required);
    }

    @Override
    public void onChipRemoved(String fieldName) {
        switch (fieldName) {
            case "Period":
                // The period returns to the free PERIOD type, and both bounds are cleared.
                params.setPeriod(PeriodField.PeriodType.PERIOD.toString());
                params.setCode(null);
                params.setTitle(null);
                break;
            case "Status":
                // -1 is the any-status value used in every other method.
                params.setLimit(-1);
                break;
            case "Receiver":
                // In account mode the receiver lives in page; otherwise it lives in owner.
                if (params.getPriority() == 1) {
                    params.setPage(0);
                    break;
                }
                params.setOwner(null);
                break;
            case "Category":
                params.setScope("ALL");
                // The status is reset together with the category, since the status list depends on
                // the category.
                params.setLimit(-1);
                refreshField("Status");
                break;
            case "AmountRange":
                params.setNote(null);
                params.setTag(null);
                break;
            case "PayerAccount":
                params.setOffset(0);
                break;
            default:
                break;
        }
        // The listener is copied to a local before the null check and the call.
        FilterListener listener = this.listener;
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    @Override
    protected List<FormItem> buildFields() {
        final List<FormItem> formItems = new ArrayList<>();

        WidgetField accountField = new WidgetField();
        accountField.setName("PayerAccount");
        accountField.setCaption(getString(R.string.payer_account));
        accountField.setValueType(FieldType.STRING);
        accountField.setType(WidgetField.WidgetType.DICTIONARY);
        accountField.setLabel("Account");
        accountField.setRequired(true);
        accountField.setVisible(true);
        accountField.setReadOnly(false);
        accountField.setEditable(true);
        // The text shows the account label, while the empty text keeps the numeric id.
        // onBeforeDictionary and buildSummaries parse that id back.
        accountField.setText(accountLabel(params.getOffset()));
        accountField.setEmptyText(String.valueOf(params.getOffset()));
        formItems.add(accountField);

        WidgetField receiverField = new WidgetField();
        receiverField.setName("Receiver");
        receiverField.setCaption(getString(R.string.receiver_label));
        receiverField.setValueType(FieldType.STRING);
        receiverField.setType(WidgetField.WidgetType.DICTIONARY);
        receiverField.setVisible(true);
        receiverField.setReadOnly(false);
        receiverField.setEditable(false);
        receiverField.setScale(1);
        // The receiver's label, text and required flag depend on priority, so they are set by the
        // shared helper.
        fillReceiverField(receiverField);
        formItems.add(receiverField);

        WidgetField categoryField = new WidgetField();
        categoryField.setName("Category");
        categoryField.setCaption(getString(R.string.category));
        categoryField.setValueType(FieldType.STRING);
        categoryField.setType(WidgetField.WidgetType.DICTIONARY);
        categoryField.setRequired(true);
        categoryField.setLabel("Categories");
        categoryField.setVisible(true);
        categoryField.setReadOnly(false);
        categoryField.setEditable(false);
        categoryField.setScale(1);
        categoryField.setText(PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), params.getScope()));
        // The empty text holds the category code, for example "NEW". The Statuses dictionary reads
        // it to narrow its list.
        categoryField.setEmptyText(params.getScope());
        // In revoke mode the category label is hidden.
        categoryField.setLabelVisible(!forRevoke);
        formItems.add(categoryField);

        WidgetField statusField = new WidgetField();
        statusField.setName("Status");
        statusField.setCaption(getString(R.string.status));
        statusField.setValueType(FieldType.STRING);
        statusField.setType(WidgetField.WidgetType.DICTIONARY);
        statusField.setRequired(true);
        statusField.setLabel("Statuses");
        statusField.setVisible(true);
        statusField.setReadOnly(false);
        statusField.setEditable(false);
        statusField.setScale(1);
        statusField.setText(StatusColors.getStatusLabel(params.getLimit()));
        // The status code is kept as text, for example "-1" for any status.
        statusField.setEmptyText(String.valueOf(params.getLimit()));
        formItems.add(statusField);

        PeriodField periodField = new PeriodField();
        // The period field's text holds the period type name, which buildSummaries copies back
        // into params.
        periodField.setText(params.getPeriod());
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        periodField.addPeriodType(PeriodField.PeriodType.PERIOD)
                .addPeriodType(PeriodField.PeriodType.TODAY)
                .addPeriodType(PeriodField.PeriodType.WEEK)
                .addPeriodType(PeriodField.PeriodType.MONTH);
        periodField.setVisible(true);
        periodField.setReadOnly(false);

        PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
        // Start and end dates travel as secondary values. buildSummaries parses them with
        // Long.parseLong, so they must be numeric strings or empty.
        startDateField.setSecondaryValue(params.getCode());
        PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
        endDateField.setSecondaryValue(params.getTitle());

        periodField.setStartDate(startDateField);
        periodField.setEndDate(endDateField);
        formItems.add(periodField);

        WidgetField minAmountField = new WidgetField();
        minAmountField.setName("MinAmount");
        minAmountField.setCaption(getString(R.string.min_amount_label));
        minAmountField.setValueType(FieldType.AMOUNT);
        minAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        minAmountField.setVisible(true);
        minAmountField.setReadOnly(true);
        minAmountField.setEditable(false);
        minAmountField.setText(params.getNote());

        WidgetField maxAmountField = new WidgetField();
        maxAmountField.setName("MaxAmount");
        maxAmountField.setCaption(getString(R.string.max_amount_label));
        maxAmountField.setValueType(FieldType.AMOUNT);
        maxAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        maxAmountField.setVisible(true);
        maxAmountField.setReadOnly(true);
        maxAmountField.setEditable(false);
        maxAmountField.setText(params.getTag());

        // Both amount fields go into one group whose view is a FieldGroupLayout rather than a
        // BaseFieldView, so the other methods cast it separately.
        FieldGroup amountRangeField = new FieldGroup("AmountRange");
        amountRangeField.addField(minAmountField);
        amountRangeField.addField(maxAmountField);
        formItems.add(amountRangeField);

        return formItems;
    }

    @Override
    protected void onBeforeDictionary(String fieldName, String dictionaryName, Bundle args) {
        switch (dictionaryName) {
            case "Account":
                // The account picker is limited to the currency code "RUR" and shows an
                // all-accounts item.
                args.putStringArray("CurrenciesCodes", new String[]{"RUR"});
                args.putBoolean("ShowItemAll", true);
                // Passing the other account only applies in account receiver mode.
                if (params.getPriority() != 1) {
                    break;
                }
                // The same Account dictionary serves both fields, so the other field is chosen by
                // name. If its empty text parses to a non-zero id, that id is passed as AccountID.
                // For example, opening PayerAccount while Receiver holds "17" adds AccountID 17,
                // while "0" or unparsable text adds nothing.
                String anotherFieldName = "PayerAccount".equals(fieldName) ? "Receiver" : "PayerAccount";
                BaseFieldView anotherFieldView = (BaseFieldView) fieldViews.get(anotherFieldName);
                int anotherAccountId = ValueParser.parseLocaleInt(
                        anotherFieldView.getFormField().getEmptyText(), 0);
                if (anotherAccountId != 0) {
                    args.putInt("AccountID", anotherAccountId);
                }
                break;
            case "Categories":
                // Fixed list of five category codes, with ALL first.
                ArrayList<String> dictionaryItems = new ArrayList<>(5);
                dictionaryItems.add("ALL");
                dictionaryItems.add("DRAFTS");
                dictionaryItems.add("NEW");
                dictionaryItems.add("IN_PROCESS");
                dictionaryItems.add("REJECTED");
                args.putStringArrayList("DICTIONARY_ITEMS", dictionaryItems);
                break;
            case "Statuses":
                List<Integer> statuses = new ArrayList<>();
                // The category comes from the field's current empty text, not from params, so a
                // choice not yet applied still narrows the statuses. A missing view or a null
                // value counts as ALL.
                BaseFieldView categoryField = (BaseFieldView) fieldViews.get("Category");
                String category = categoryField != null ? categoryField.getFormField().getEmptyText() : null;
                if (category == null) {
                    category = "ALL";
                }
                List<Integer> categoryStatuses = statusesByCategory.get(category);
                // For ALL, or for a category missing from the map, the statuses of every category
                // are merged. Duplicates are skipped and first-seen order is kept. For example,
                // NEW [1,2] and REJECTED [2,5] give [1,2,5], with the order following map
                // iteration.
                if ("ALL".equals(category) || categoryStatuses == null) {
                    for (List<Integer> catStatuses : statusesByCategory.values()) {
                        for (Integer code : catStatuses) {
                            if (!statuses.contains(code)) {
                                statuses.add(code);
                            }
                        }
                    }
                } else {
                    statuses.addAll(categoryStatuses);
                }
                // -1 is put first as the any-status entry.
                statuses.add(0, -1);
                // The cast holds because statuses was created as an ArrayList.
                args.putIntegerArrayList("DICTIONARY_ITEMS", (ArrayList<Integer>) statuses);
                break;
        }
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        List<FilterChip> filterChips = new ArrayList<FilterChip>();
        FilterChip periodChip = null;

        for (Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                // статус
                case "Status":
                    BaseFieldView statusField = (BaseFieldView) entry.getValue();
                    // Unparsable text gives -1, which is stored but produces no chip.
                    int status = ValueParser.asInt(statusField.getFormField().getEmptyText(), -1);
                    params.setLimit(status);
                    if (status != -1) {
                        filterChips.add(new FilterChip(entry.getKey(), StatusColors.getStatusLabel(status)));
                    }
                    break;
                // категория
                case "Category":
                    String category = ((BaseFieldView) entry.getValue()).getFormField().getEmptyText();
                    params.setScope(category);
                    // No category chip is shown for ALL or in revoke mode.
                    if (!forRevoke && !"ALL".equals(category)) {
                        String categoryName = PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), category);
                        filterChips.add(new FilterChip(entry.getKey(), categoryName));
                    }
                    break;
                // счет плательщика
                case "PayerAccount":
                    BaseFieldView accountField = (BaseFieldView) entry.getValue();
                    // The payer account id is stored even when it is the no-account id. In that
                    // case no chip is added.
                    int accountId = ValueParser.asInt(accountField.getFormField().getEmptyText(), 0);
                    params.setOffset(accountId);
                    if (!AccountUtils.isNoAccountId(accountId)) {
                        String label = AccountUtils.maskMiddle(
                                accounts.getAccountById(accountId).getAccountNumber(), false);
                        filterChips.add(new FilterChip(entry.getKey(), label));
                    }
                    break;
                // счет получателя или корреспондент
                case "Receiver":
                    WidgetField receiverFormField = ((BaseFieldView) entry.getValue()).getFormField();
                    String receiverLabel = receiverFormField.getText();
                    // In account mode the id is parsed from the empty text, and the chip shows the
                    // masked number. Otherwise the displayed name itself is the criterion.
                    if (params.getPriority() == 1) {
                        int receiverAccountId = ValueParser.asInt(receiverFormField.getEmptyText(), 0);
                        params.setPage(receiverAccountId);
                        if (!AccountUtils.isNoAccountId(receiverAccountId)) {
                            receiverLabel = AccountUtils.maskMiddle(
                                    accounts.getAccountById(receiverAccountId).getAccountNumber(), false);
                            filterChips.add(new FilterChip(entry.getKey(), receiverLabel));
                        }
                    } else {
                        params.setOwner(receiverLabel);
                        if (!TextUtils.isEmpty(receiverLabel)) {
                            filterChips.add(new FilterChip(entry.getKey(), receiverLabel));
                        }
                    }
                    break;
                // период
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    String startDate = periodField.getStartDate().getSecondaryValue();
                    String endDate = periodField.getEndDate().getSecondaryValue();
                    // The type and both bounds are stored even when the bounds are empty.
                    params.setPeriod(periodField.getText());
                    params.setCode(startDate);
                    params.setTitle(endDate);
                    // A chip appears if either bound is set, and the missing side shows "...". For
                    // example, a start but no end gives "formatted start - ...".
                    if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {
                        String startVal = TextUtils.isEmpty(startDate) ? "..."
                                : DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(startDate)));
                        String endVal = TextUtils.isEmpty(endDate) ? "..."
                                : DateUtils.formatDateOrPlaceholder(Long.parseLong(endDate));
                        periodChip = new FilterChip(entry.getKey(), String.format("%s - %s", startVal, endVal));
                    }
                    break;
                // диапазон сумм
                case "AmountRange":
                    FieldGroup amountFieldGroup = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    String minAmount = amountFieldGroup.getField("MinAmount").getText();
                    String maxAmount = amountFieldGroup.getField("MaxAmount").getText();
                    // The raw entered texts are stored, and the formatting below is only for the
                    // chip. For example, min "100" and an empty max give "formatted 100 - ...".
                    params.setNote(amountFieldGroup.getField("MinAmount").getText());
                    params.setTag(amountFieldGroup.getField("MaxAmount").getText());
                    if (!TextUtils.isEmpty(minAmount) || !TextUtils.isEmpty(maxAmount)) {
                        String min = TextUtils.isEmpty(minAmount) ? "..." : AmountFormatter.formatString(minAmount);
                        String max = TextUtils.isEmpty(maxAmount) ? "..." : AmountFormatter.formatString(maxAmount);
                        filterChips.add(new FilterChip(entry.getKey(), String.format("%s - %s", min, max)));
                    }
                    break;
            }
        }

        if (periodChip != null) {
            // The period chip always goes to the front, whatever the iteration order.
            filterChips.add(0, periodChip);
        }
        return filterChips;
    }

    @Override
    public void onDictionaryClosed(Bundle args) {
        String dictionaryName = args.getString("DictionaryName");
        // Without a dictionary name there is nothing to match, so nothing changes.
        if (dictionaryName == null) {
            return;
        }
        BaseFieldView fieldView;
        WidgetField dataField;

        ContentValues resultItem = args.getParcelable("DictionaryItemData");
        switch (dictionaryName) {
            case "Categories":
                if (resultItem == null) {
                    return;
                }

                String category = resultItem.getAsString("Value");
                fieldView = (BaseFieldView) fieldViews.get("Category");
                if (fieldView == null) {
                    return;
                }
                dataField = fieldView.getFormField();
                // If the category changed, the status is reset to -1, because the old status may
                // not belong to the new category's list.
                if (!category.equals(dataField.getEmptyText())) {
                    BaseFieldView statusView = (BaseFieldView) fieldViews.get("Status");
                    if (statusView != null) {
                        WidgetField statusField = statusView.getFormField();
                        statusField.setText(StatusColors.getStatusLabel(-1L));
                        statusField.setEmptyText(String.valueOf(-1));
                        statusView.updateVisibility();
                    }
                }
                // The label and code are both set. The view is refreshed after the switch.
                dataField.setText(PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), category));
                dataField.setEmptyText(category);
                break;
            case "Statuses":
                if (resultItem == null) {
                    return;
                }

                // An unparsable value becomes -1, the any-status code.
                int status = ValueParser.asInt(resultItem.getAsString("Value"), -1);
                String statusCode = String.valueOf(status);
                fieldView = (BaseFieldView) fieldViews.get("Status");
                if (fieldView != null) {
                    dataField = fieldView.getFormField();
                    dataField.setText(StatusColors.getStatusLabel(status));
                    dataField.setEmptyText(statusCode);
                    fieldView.updateVisibility();
                }
                // The view was already refreshed here, so the method returns instead of breaking
                // to the shared refresh.
                return;
            case "Account":
                if (resultItem == null) {
                    return;
                }
                int accountId = ValueParser.asInt(resultItem.getAsString("Value"), 0);
                String accountCode = String.valueOf(accountId);
                // The target field comes from FieldName, so one case serves both PayerAccount and
                // Receiver.
                fieldView = (BaseFieldView) fieldViews.get(args.getString("FieldName"));
                if (fieldView != null) {
                    dataField = fieldView.getFormField();
                    dataField.setEmptyText(accountCode);
                    dataField.setText(accountLabel(accountId));
                    fieldView.updateVisibility();
                }
                return;
            case "RemoteCorresp":
                // With no picked item, the free text from "Text" is used as the name. Only the
                // text is set, with no code.
                String receiverName = resultItem != null
                        ? resultItem.getAsString("NameShort")
                        : args.getString("Text");
                fieldView = (BaseFieldView) fieldViews.get("Receiver");
                if (fieldView == null) {
                    return;
                }
                dataField = fieldView.getFormField();
                dataField.setText(receiverName);
                break;
            default:
                return;
        }
        // Shared refresh for the Categories and RemoteCorresp cases.
        fieldView.updateVisibility();
    }

    @Override
    protected void applyFieldValues() {
        for (Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Status":
                    WidgetField statusField = ((BaseFieldView) entry.getValue()).getFormField();
                    statusField.setText(StatusColors.getStatusLabel(params.getLimit()));
                    statusField.setEmptyText(String.valueOf(params.getLimit()));
                    break;
                case "Category":
                    WidgetField categoryField = ((BaseFieldView) entry.getValue()).getFormField();
                    categoryField.setText(PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), params.getScope()));
                    categoryField.setEmptyText(params.getScope());
                    break;
                case "PayerAccount":
                    WidgetField accountField = ((BaseFieldView) entry.getValue()).getFormField();
                    accountField.setText(accountLabel(params.getOffset()));
                    accountField.setEmptyText(String.valueOf(params.getOffset()));
                    break;
                case "AmountRange":
                    // The amount range is a FieldGroupLayout, so it is refreshed with
                    // refreshState. The loop then continues past the BaseFieldView cast at its
                    // end.
                    FieldGroup amountFieldGroup = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    amountFieldGroup.getField("MinAmount").setText(params.getNote());
                    amountFieldGroup.getField("MaxAmount").setText(params.getTag());
                    ((FieldGroupLayout) entry.getValue()).refreshState();
                    continue;
                case "Receiver":
                    // The receiver is rebuilt with the same helper as buildFields, so a priority
                    // change is reflected.
                    fillReceiverField(((BaseFieldView) entry.getValue()).getFormField());
                    break;
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    periodField.setText(params.getPeriod());
                    periodField.getStartDate().setSecondaryValue(params.getCode());
                    periodField.getEndDate().setSecondaryValue(params.getTitle());
                    break;
                default:
                    // Views with other keys are skipped, since they have no matching criterion.
                    continue;
            }
            ((BaseFieldView) entry.getValue()).updateVisibility();
        }
    }

    @Override
    protected boolean validateAmounts() {
        FieldGroupLayout amountGroup = (FieldGroupLayout) fieldViews.get("AmountRange");
        if (amountGroup != null) {
            FieldGroup amountFieldGroup = amountGroup.getSubgroupField();
            String minAmount = amountFieldGroup.getField("MinAmount").getText();
            String maxAmount = amountFieldGroup.getField("MaxAmount").getText();

            if (!TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty(maxAmount)
                    && Double.compare(ValueParser.asDouble(maxAmount, 0d), ValueParser.asDouble(minAmount, 0d)) < 0) {
                final FragmentActivity activity = fragment.getActivity();
                // The tooltip and the false result need an attached activity. Without one, the
                // method falls through to true.
                if (activity != null) {
                    final String tooltipText = fragment.getString(R.string.min_amount_must_less_then_max_amount);
                    // The tooltip's listener runs resetMinAmount, which clears the minimum.
                    DialogUtils.showTooltipWithListener((AppCompatActivity) activity, tooltipText,
                            bundle -> resetMinAmount(amountFieldGroup, amountGroup, bundle));
                    return false;
                }
            }
        }
        return true;
    }
}
