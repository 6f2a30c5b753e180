/*
 * Builds a six-input filter panel (the "TSP" dictionary, account, phone number from contacts,
 * period, a min/max amount group and status) backed by an OwnerCriteria. The criteria holds the
 * values under these names: page is the account id, code is the phone, owner/reference are the TSP
 * code and name, note/label are the period bounds, region/category are the min and max amounts,
 * and status is the status code. buildFields seeds the widgets from the criteria, and
 * onBeforeDictionary/onDictionaryClosed fill the dictionary widgets from the user's picks.
 * validateAmounts checks the range, buildSummaries writes the widgets back and builds chips, and
 * applyFieldValues restores the widgets from the criteria.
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
import app.account.ValueParser;
import app.criteria.OwnerCriteria;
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

import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SbpOperationFilterForm extends FilterPanel {

    private final OwnerCriteria filterState;
    /**
     * Client profile taken once in the constructor from the foreground state; it is used to turn
     * account ids into account numbers.
     */
    private final ClientProfile accounts;

	/**
	 * An id that AccountUtils.isNoAccountId accepts gives the all-accounts caption. Any other id
	 * is looked up in the profile and shown as its number with the middle masked.
	 */
	private String getAccountLabel(int accountId) {
		if (AccountUtils.isNoAccountId(accountId))
			return getString(R.string.on_all_accounts);

		return AccountUtils.maskMiddle(accounts.getAccountById(accountId).getAccountNumber(), false);
	}

    /**
     * An empty status means all statuses. Only "RCVD" and "RJCT" map to resources; any other code
     * yields an empty string.
     */
    private String getStatusLabel(String status) {
        if (TextUtils.isEmpty(status)) {
            return getString(R.string.label_all);
        }

        int statusRes;
        switch (status) {
            case "RCVD":
                statusRes = R.string.sbpOperationStatusExecuted;
                break;
            case "RJCT":
                statusRes = R.string.sbpOperationStatusDenied;
                break;
            default:
                return "";
        }

        return getString(statusRes);
    }

	/**
	 * Runs when the tooltip listener fires after a rejected range. It clears the MinAmount text,
	 * sets its multi-select flag and redraws the group with refreshState; MaxAmount is left as
	 * typed.
	 */
	private static void clearAmountRange(FieldGroup amountGroup, FieldGroupLayout parent, Bundle arguments) {
		amountGroup.getField("MinAmount").setText(null);
		amountGroup.getField("MinAmount").setMultiSelect(true);
		parent.refreshState();
	}

	public SbpOperationFilterForm(Fragment fragment, ViewGroup target, ViewGroup scrollView, OwnerCriteria filterState) {
		super(fragment, target, scrollView);
		this.filterState = filterState;
        this.accounts = MBSClient.getInstance().getForegroundState().getClientProfile();
	}

	/**
	 * A range is rejected only when both sides are filled and max is below min. Both values are
	 * parsed with 0.0 passed as the fallback. For example, min "500" and max "100" gives
	 * compare(100, 500) < 0, so the tooltip is shown. Equal values pass because compare returns 0.
	 */
	@Override
	protected boolean validateAmounts() {
		FieldGroupLayout amountRange = (FieldGroupLayout) fieldViews.get("AmountRange");

		// If the amount group was never built, there is nothing to check and the range passes.
		if (amountRange != null) {
			FieldGroup amountGroup = amountRange.getSubgroupField();
			String minAmount = amountGroup.getField("MinAmount").getText();
			String maxAmount = amountGroup.getField("MaxAmount").getText();

			if (!TextUtils.isEmpty(minAmount) && !TextUtils.isEmpty(maxAmount)) {
				double minValue = ValueParser.asDouble(minAmount, 0.0);
				// The tooltip is only shown, and false only returned, when fragment.getActivity() is
				// non-null. Otherwise the range is accepted.
				if (Double.compare(ValueParser.asDouble(maxAmount, 0.0), minValue) < 0 && fragment.getActivity() != null) {
					String message = fragment.getString(R.string.min_amount_must_less_then_max_amount);
					DialogUtils.showTooltipWithListener(
							(AppCompatActivity) fragment.getActivity(),
							message,
							bundle -> clearAmountRange(amountGroup, amountRange, bundle));

					return false;
				}
			}
		}

		return true;
	}

    /**
     * Each case clears only the criteria behind that chip. The account goes back to id 0, and the
     * TSP code and name are nulled. The period bounds, amounts and status are set to "" rather
     * than null, which TextUtils.isEmpty reads as unset in buildSummaries.
     */
    @Override
    public void onChipRemoved(String fieldName) {
        switch (fieldName) {
            case "Account":
                filterState.setPage(0);
                break;
            case "TSP":
                filterState.setOwner(null);
                filterState.setReference(null);
                break;
            case "PhoneNumber":
                filterState.setCode(null);
                break;
            case "Period":
                filterState.setPeriod(PeriodField.PeriodType.PERIOD.toString());
                filterState.setNote("");
                filterState.setLabel("");
                break;
            case "AmountRange":
                filterState.setRegion("");
                filterState.setCategory("");
                break;
            case "Status":
                filterState.setStatus("");
                break;
        }

        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    /**
     * The two amount inputs are wrapped in the "AmountRange" FieldGroup, which reaches fieldViews
     * as a single FieldGroupLayout entry. That is why validateAmounts, buildSummaries and
     * applyFieldValues all cast that key to FieldGroupLayout.
     */
    @Override
	protected List<FormItem> buildFields() {

        WidgetField tspField = new WidgetField();
        tspField.setName("TSP");
        tspField.setCaption(getString(R.string.tsp));
        tspField.setValueType(FieldType.STRING);
        tspField.setType(WidgetField.WidgetType.DICTIONARY);
        tspField.setLabel("TSP");
        tspField.setRequired(false);
        tspField.setVisible(true);
        tspField.setEditableFlag(false);
        tspField.setEditable(true);
        tspField.setText(filterState.getReference());
        tspField.setEmptyText(filterState.getOwner());

        WidgetField accountField = new WidgetField();
        accountField.setName("Account");
        accountField.setCaption(getString(R.string.Account));
        accountField.setValueType(FieldType.STRING);
        accountField.setType(WidgetField.WidgetType.DICTIONARY);
        accountField.setLabel("Account");
        accountField.setRequired(true);
        accountField.setVisible(true);
        accountField.setEditableFlag(false);
        accountField.setEditable(true);
        accountField.setText(getAccountLabel(filterState.getPage()));
        // The account id is kept as text in the empty text, with its masked number or all-accounts
        // caption as the display text.
        accountField.setEmptyText(String.valueOf(filterState.getPage()));

        WidgetField phoneNumberField = new WidgetField();
        phoneNumberField.setName("PhoneNumber");
        phoneNumberField.setCaption(getString(R.string.phoneNumber));
        phoneNumberField.setValueType(FieldType.PHONE);
        phoneNumberField.setType(WidgetField.WidgetType.DICTIONARY);
        // "SystemContacts" is the same name that onDictionaryClosed switches on to read a picked
        // phone number.
        phoneNumberField.setLabel("SystemContacts");
        phoneNumberField.setRequired(true);
        phoneNumberField.setVisible(true);
        phoneNumberField.setEnabled(true);
        phoneNumberField.setEditable(true);
        phoneNumberField.setText(filterState.getCode());

        PeriodField periodField = new PeriodField();
        periodField.setText(filterState.getPeriod());
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        // Four period types are offered in the picker.
        periodField
            .addPeriodType(PeriodField.PeriodType.PERIOD)
            .addPeriodType(PeriodField.PeriodType.TODAY)
            .addPeriodType(PeriodField.PeriodType.WEEK)
            .addPeriodType(PeriodField.PeriodType.MONTH);
        periodField.setVisible(true);
        periodField.setEditableFlag(false);
        PeriodField.StartDateField code = new PeriodField.StartDateField("StartDatePeriod");
        code.setSecondaryValue(filterState.getNote());
        PeriodField.EndDateField label = new PeriodField.EndDateField("EndDatePeriod");
        label.setSecondaryValue(filterState.getLabel());
        periodField.setStartDate(code);
        periodField.setEndDate(label);

        WidgetField minAmountField = new WidgetField();
        minAmountField.setName("MinAmount");
        minAmountField.setCaption(getString(R.string.min_amount_label));
        minAmountField.setValueType(FieldType.AMOUNT);
        minAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        minAmountField.setVisible(true);
        minAmountField.setEditableFlag(true);
        minAmountField.setEditable(false);
        // The min and max amounts are restored from region and category, the same slots
        // buildSummaries writes them to.
        minAmountField.setText(filterState.getRegion());

        WidgetField maxAmountField = new WidgetField();
        maxAmountField.setName("MaxAmount");
        maxAmountField.setCaption(getString(R.string.max_amount_label));
        maxAmountField.setValueType(FieldType.AMOUNT);
        maxAmountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        maxAmountField.setVisible(true);
        maxAmountField.setEditableFlag(true);
        maxAmountField.setEditable(false);
        maxAmountField.setText(filterState.getCategory());

        FieldGroup fieldGroup = new FieldGroup("AmountRange");
        fieldGroup.addField(minAmountField);
        fieldGroup.addField(maxAmountField);

        WidgetField statusField = new WidgetField();
        statusField.setName("Status");
        statusField.setCaption(getString(R.string.status));
        statusField.setValueType(FieldType.STRING);
        statusField.setType(WidgetField.WidgetType.DICTIONARY);
        statusField.setRequired(true);
        // "SbpOperationStatuses" is the same name that onDictionaryClosed switches on to read a
        // picked status.
        statusField.setLabel("SbpOperationStatuses");
        statusField.setVisible(true);
        statusField.setEditableFlag(false);
        statusField.setEditable(false);
        statusField.setScale(1);
        statusField.setText(getStatusLabel(filterState.getStatus()));
        statusField.setEmptyText(filterState.getStatus());

		List<FormItem> fields = new ArrayList<>();
        fields.add(tspField);
        fields.add(accountField);
        fields.add(phoneNumberField);
        fields.add(periodField);
        fields.add(fieldGroup);
        fields.add(statusField);

		return fields;
	}

    @Override
	protected void onBeforeDictionary(String fieldName, String dictionaryName, Bundle arguments) {
		if ("Account".equals(dictionaryName)) {
			arguments.putStringArray("CurrenciesCodes", new String[] { "RUR" });
			arguments.putBoolean("ShowItemAll", true);
		}
	}

    /**
     * Commits the widgets into filterState and builds the chips. Status and TSP chips depend on
     * the code in the empty text but show the display text. The phone chip depends on the text,
     * and the account chip on an id that is not a no-account id. Period and amount chips read "a -
     * b", with "..." for a missing side. The period chip is held back so it can be placed first.
     */
    @Override
	protected List<FilterChip> buildSummaries() {
        List<FilterChip> chips = new ArrayList<>();
        FilterChip periodChip = null;

        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Status": {
                    WidgetField field = ((BaseFieldView) entry.getValue()).getFormField();
                    filterState.setStatus(field.getEmptyText());
                    if (!TextUtils.isEmpty(field.getEmptyText()))
                        chips.add(new FilterChip(entry.getKey(), field.getText()));
                    break;
                }
                case "TSP": {
                    WidgetField field = ((BaseFieldView) entry.getValue()).getFormField();
                    filterState.setOwner(field.getEmptyText());
                    filterState.setReference(field.getText());
                    if (!TextUtils.isEmpty(field.getEmptyText()))
                        chips.add(new FilterChip(entry.getKey(), field.getText()));
                    break;
                }
                case "PhoneNumber": {
                    WidgetField field = ((BaseFieldView) entry.getValue()).getFormField();
                    String value = field.getText();
                    filterState.setCode(field.getText());
                    if (!TextUtils.isEmpty(value))
                        chips.add(new FilterChip(entry.getKey(), value));
                    break;
                }
                case "Account":
                    // An empty or unparsable empty text falls back to account id 0 through asInt's
                    // second argument.
                    int accountId = ValueParser.asInt(((BaseFieldView) entry.getValue()).getFormField().getEmptyText(), 0);
                    filterState.setPage(accountId);

                    if (!AccountUtils.isNoAccountId(accountId)) {
                        String account = AccountUtils.maskMiddle(accounts.getAccountById(accountId).getAccountNumber(), false);
                        chips.add(new FilterChip(entry.getKey(), account));
                    }
                    break;
                case "Period":
                    PeriodField field = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    String startRaw = field.getStartDate().getSecondaryValue();
                    String endRaw = field.getEndDate().getSecondaryValue();
                    filterState.setPeriod(field.getText());
                    filterState.setNote(startRaw);
                    filterState.setLabel(endRaw);

                    if (TextUtils.isEmpty(startRaw) && TextUtils.isEmpty(endRaw))
                        break;

                    // The bounds are parsed with Long.parseLong, so non-numeric text throws
                    // NumberFormatException.
                    String startFormatted = TextUtils.isEmpty(startRaw) ? "..." : DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(startRaw)));
                    String endFormatted = TextUtils.isEmpty(endRaw) ? "..." : DateUtils.formatDay(Long.parseLong(endRaw));

                    periodChip = new FilterChip(
                        entry.getKey(),
                        String.format("%s - %s", startFormatted, endFormatted)
                    );
                    break;
                case "AmountRange":
                    FieldGroup amountGroup = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    String minAmount = amountGroup.getField("MinAmount").getText();
                    String maxAmount = amountGroup.getField("MaxAmount").getText();
                    filterState.setRegion(amountGroup.getField("MinAmount").getText());
                    filterState.setCategory(amountGroup.getField("MaxAmount").getText());

                    if (TextUtils.isEmpty(minAmount) && TextUtils.isEmpty(maxAmount))
                    	break;

                    // For example, min "100" with an empty max gives "<formatted 100> - ...".
                    String minFormatted = TextUtils.isEmpty(minAmount) ? "..." : AmountFormatter.formatString(minAmount);
                    String maxFormatted = TextUtils.isEmpty(maxAmount) ? "..." : AmountFormatter.formatString(maxAmount);

                    chips.add(new FilterChip(
                        entry.getKey(),
                        String.format("%s - %s", minFormatted, maxFormatted)
                    ));

                    break;
            }
        }

        // the period chip always goes first
        if (periodChip != null) {
            chips.add(0, periodChip);
        }

        return chips;
	}

    /**
     * Returns early if the dictionary name or the picked item is missing. The target widget is
     * found through the bundle's "FieldName", not through the dictionary name. Each case stores
     * the code in the empty text and the readable value in the text. An unknown dictionary returns
     * without refreshing anything.
     */
    @Override
	public void onDictionaryClosed(Bundle arguments) {
		String dictionaryName = arguments.getString("DictionaryName");
		if (dictionaryName == null)
			return;

		ContentValues item = arguments.getParcelable("DictionaryItemData");
		if (item == null)
			return;

		BaseFieldView field;

		switch (dictionaryName) {
            case "SystemContacts": {
                // The phone is stored only as text, which is what buildSummaries reads for the
                // phone chip.
                String phone = item.getAsString("PHONE_NUMBER");

                field = (BaseFieldView) fieldViews.get(arguments.getString("FieldName"));
                if (field == null)
                    return;

                field.getFormField().setText(phone);
                break;
            }
            case "Account": {
                // Parsing and re-stringifying makes the stored id canonical: "007" becomes "7",
                // and unparsable text becomes "0".
                int accountId = ValueParser.asInt(item.getAsString("Value"), 0);
                String accountIdText = String.valueOf(accountId);

                field = (BaseFieldView) fieldViews.get(arguments.getString("FieldName"));
                if (field == null)
                    return;

                WidgetField accountField = field.getFormField();
                accountField.setEmptyText(accountIdText);
                accountField.setText(getAccountLabel(accountId));
                break;
            }
            case "TSP": {
                String tspCode = item.getAsString("BankRecordID");
                String tspName = item.getAsString("CustomName");
                // A custom name is preferred, with the plain "Name" used when it is empty.
                if (TextUtils.isEmpty(tspName))
                    tspName = item.getAsString("Name");

                field = (BaseFieldView) fieldViews.get(arguments.getString("FieldName"));
                if (field == null)
                    return;

                WidgetField tspField = field.getFormField();
                tspField.setEmptyText(tspCode);
                tspField.setText(tspName);
                break;
            }
            case "SbpOperationStatuses": {
                String desc = item.getAsString("Description");
                String code = item.getAsString("Value");

                field = (BaseFieldView) fieldViews.get(arguments.getString("FieldName"));
                if (field == null)
                    return;

                WidgetField operStatus = field.getFormField();
                operStatus.setEmptyText(code);
                operStatus.setText(desc);
                break;
            }
            default:
                return;
        }

        // Only the one widget changed by the pick is refreshed.
        field.updateVisibility();
	}

    /**
     * Copies filterState into the existing widgets. The phone widget gets the code as both text
     * and empty text. The "Account" case stores the id and its label.
     */
    @Override
    protected void applyFieldValues() {
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "PhoneNumber": {
                    WidgetField phoneField = ((BaseFieldView) entry.getValue()).getFormField();
                    phoneField.setText(filterState.getCode());
                    phoneField.setEmptyText(filterState.getCode());
                    break;
                }
                case "Status": {
                    WidgetField statusField = ((BaseFieldView) entry.getValue()).getFormField();
                    statusField.setText(getStatusLabel(filterState.getStatus()));
                    statusField.setEmptyText(filterState.getStatus());
                    break;
                }
                case "Period":
                    PeriodField periodField = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    periodField.setText(filterState.getPeriod());
                    periodField.getStartDate().setSecondaryValue(filterState.getNote());
                    periodField.getEndDate().setSecondaryValue(filterState.getLabel());
                    break;
                // The amount entry is a FieldGroupLayout, not a BaseFieldView. It is redrawn with
                // refreshState, and continue skips the BaseFieldView cast and updateVisibility
                // below.
                case "AmountRange":
                    FieldGroup subgroup = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    subgroup.getField("MinAmount").setText(filterState.getRegion());
                    subgroup.getField("MaxAmount").setText(filterState.getCategory());
                    ((FieldGroupLayout) entry.getValue()).refreshState();
                    continue;
                case "Account": {
                    WidgetField phoneField = ((BaseFieldView) entry.getValue()).getFormField();
                    phoneField.setText(getAccountLabel(filterState.getPage()));
                    phoneField.setEmptyText(String.valueOf(filterState.getPage()));
                    break;
                }
                case "TSP": {
                    WidgetField tspField = ((BaseFieldView) entry.getValue()).getFormField();
                    tspField.setText(filterState.getReference());
                    tspField.setEmptyText(filterState.getOwner());
                    break;
                }
                default:
                    continue;
            }

            ((BaseFieldView) entry.getValue()).updateVisibility();
        }
    }
}
