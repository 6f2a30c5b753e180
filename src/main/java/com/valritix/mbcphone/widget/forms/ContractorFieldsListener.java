/*
 * Validates the contractor form and reacts to its field events, reading the fields from the
 * RecyclerView's FormAdapter as a map from field name to WidgetField. Requisite fields are named
 * by a base name plus a suffix equal to their GroupField's name, so the fields of one requisite
 * group are found by joining the two. A dictionary pick flows from onCallDictionary through
 * FieldUtils.openDictionary to onDictionaryClosed and dictionaryCallback, which fill that group's
 * bank fields and refresh the adapter. Add and delete clicks go back to the
 * ContractorEditFormController obtained from the activity as a FormProvider, so the RecyclerView's
 * context must be an AppCompatActivity that also implements FormProvider.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.PaymentFormatUtils;
import app.util.DialogUtils;
import app.util.FieldUtils;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorrAccount;
import com.valritix.mbcphone.structures.FilterStatement;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import listeners.DialogDismissHelper;
import listeners.DictionaryListener;
import listeners.FieldsListener;
import z0.FormAdapter;
import core.FormProvider;

public class ContractorFieldsListener implements FieldsListener, DictionaryListener {

    private static final int INVALID_RESOURCE_ID = 0x01;

    // общие поля
    final static String COMMON_FIELDS_GROUP_NAME = "CommonFields";
    final static String NAME_SHORT_FIELD_NAME = "NameShort";
    final static String EMAIL_FIELD_NAME = "Email";
    final static String PHONE_FIELD_NAME = "Phone";
    final static String LEGAL_ADDRESS_FIELD_NAME = "LegalAddress";
    final static String INN_FIELD_NAME = "INN";
    final static String KPP_FIELD_NAME = "KPP";
    final static String IS_BUDGET_FIELD_NAME = "IsBudget";
    // поля добавления реквизитов
    final static String ADD_REQUISITES_GROUP_NAME = "AddRequisitesGroup";
    /**
     * Requisite fields are matched by prefix, for example "Account" joined with a group name;
     * "CorrAccount" does not start with "Account", so the two prefixes do not overlap.
     */
    final static String ACCOUNT_FIELD_NAME = "Account";
    final static String BIC_FIELD_NAME = "BIC";
    final static String BANK_CORR_ACCOUNT_FIELD_NAME = "CorrAccount";
    final static String BANK_TYPE_FIELD_NAME = "BankType";
    final static String BANK_PLACE_FIELD_NAME = "Place";
    final static String BANK_PLACE_TYPE_FIELD_NAME = "PlaceType";
    // созданные в форме системные поля
    final static String ADD_REQUISITES_FIELD_NAME = "AddRequisites";
    final static String DELETE_REQUISITES_FIELD_NAME = "DeleteRequisites";

    /**
     * Source of both the field map, through its adapter, and the activity context.
     */
    private RecyclerView recyclerView;
    /**
     * Form type; only "TYPE_FULL" adds the check that requisites are present.
     */
    private final String type;
    private final String actionId;

    public ContractorFieldsListener(RecyclerView recyclerView, String type, String actionId) {
        this.recyclerView = recyclerView;
        this.type = type;
        this.actionId = actionId;
    }

    /**
     * Skips null or empty text and separates entries with a newline, so "A" then "B" gives "A\nB".
     */
    private void appendText(StringBuilder sb, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(text);
    }

    /**
     * Returns an empty string when valid. Each empty short name adds its own message, while
     * account, BIC and correspondent account errors are kept once each, however many groups are
     * empty, and are added after the loop in that order. The correspondent account counts only
     * when the field is required, and TYPE_FULL with no requisite field at all adds one more
     * message.
     */
    @SuppressWarnings("unchecked")
    private String checkFieldsValues() {
        Map<String, WidgetField> values = ((FormAdapter)recyclerView.getAdapter()).getFields();
        StringBuilder errors = new StringBuilder();
        String accError = null;
        String bicError = null;
        String corrAccError = null;
        boolean hasContractorRequisites = false;
        for (WidgetField item : values.values()) {
            if (NAME_SHORT_FIELD_NAME.equals(item.getName()) && TextUtils.isEmpty(item.getText())) {
                appendText(errors, recyclerView.getContext().getString(R.string.contractor_name_not_specified));
            } else if (item.getName().startsWith(ACCOUNT_FIELD_NAME)) {
                if (accError == null && TextUtils.isEmpty(item.getText())) {
                    accError = recyclerView.getContext().getString(R.string.payment_account_not_specified);
                }
                hasContractorRequisites = true;
            } else if (item.getName().startsWith(BIC_FIELD_NAME)) {
                if (bicError == null && TextUtils.isEmpty(item.getText())) {
                    bicError = recyclerView.getContext().getString(R.string.bic_not_specified);
                }
                hasContractorRequisites = true;
            } else if (item.getName().startsWith(BANK_CORR_ACCOUNT_FIELD_NAME)) {
                if (corrAccError == null && TextUtils.isEmpty(item.getText()) && item.isRequired()) {
                    corrAccError = recyclerView.getContext().getString(R.string.corr_account_not_specified);
                }
                hasContractorRequisites = true;
            }
        }
        appendText(errors, accError);
        appendText(errors, bicError);
        appendText(errors, corrAccError);
        if ("TYPE_FULL".equals(type) && !hasContractorRequisites) {
            appendText(errors, recyclerView.getContext().getString(R.string.payment_requisites_not_specified));
        }
        return errors.toString();
    }

    /**
     * Ignores a field name that is not in the form. The suffix is taken from the changed field so
     * that only its own requisite group is updated.
     */
    private void dictionaryCallback(String dictionaryName, String fieldName, ContentValues data) {
        Map<String, WidgetField> values = ((FormAdapter)recyclerView.getAdapter()).getFields();
        WidgetField changedField = values.get(fieldName);
        if (changedField == null) {
            return;
        }
        String suffix = changedField.getGroupField().getName(); // это суФфикс
        switch (dictionaryName) {
            case "BankRu":
                // A null data clears the bank fields with "", while data without "CorrAccount"
                // gives null and starts the default lookup below.
                String corrAccount = (data != null) ? data.getAsString("CorrAccount") : "";
                // возможно, сменился банк-получатель
                String changedBIC = (data != null) ? data.getAsString("BIC") : "";
                if (corrAccount == null) {
                    // если у внешнего банка не заполнен корр.счёт, то выбираем корр.счёт по умолчанию для выбранного BIC
                    ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();

                    // The lookup keeps CorrAccounts rows with IsDefault "1", also filtered by BIC
                    // when a BIC is present, and takes the first row's account number or "" when
                    // none match.
                    List<FilterStatement.Statement> filter = new ArrayList<>();
                    if (!TextUtils.isEmpty(changedBIC)) {
                        filter.add(new FilterStatement.Statement("BIC", changedBIC));
                    }

                    filter.add(new FilterStatement.Statement("IsDefault", "1"));

                    List<BaseDictionaryData> list = MBSClient.getInstance().getForegroundState().queryDictionary(profile, "CorrAccounts", filter);
                    corrAccount = (list != null && !list.isEmpty()) ? ((CorrAccount)list.get(0)).getAccountNumber() : "";
                }
                values.get(BANK_CORR_ACCOUNT_FIELD_NAME.concat(suffix)).setText(corrAccount);
                values.get(BANK_TYPE_FIELD_NAME.concat(suffix)).setText((data != null) ? data.getAsString("Type") : "");
                values.get(BANK_PLACE_FIELD_NAME.concat(suffix)).setText((data != null) ? data.getAsString("Place") : "");
                values.get(BANK_PLACE_TYPE_FIELD_NAME.concat(suffix)).setText((data != null) ? data.getAsString("PlaceType") : "");
                // Only a picked item sets the BIC field's value and shows the bank name as its
                // title.
                if (data != null) {
                    changedField.setText(data.getAsString("BIC"));
                    changedField.setTitle(data.getAsString("Name"));
                }
                setupReceiverCorrAccount(suffix);
                break;
            case "CorrAccounts":
                // Takes the account number from the picked correspondent account.
                values.get(BANK_CORR_ACCOUNT_FIELD_NAME.concat(suffix)).setText(data.getAsString("AccountNumber"));
                break;
        }
        // Refreshes the whole list because several fields of the group may have changed.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void onDictionaryItemChosen(Bundle params) {
        String dictionaryName = params.getString("DictionaryName");
        String fieldName = params.getString("FieldName");
        dictionaryCallback(dictionaryName, fieldName, params.getParcelable("DictionaryItemData"));
    }

    /**
     * The label is shown when the session counts more than one correspondent account for the BIC.
     * For example, a count of 2 shows the label and leaves the text alone, while a count of 1 with
     * an empty field fills it with the name that PaymentFormatUtils gives for that BIC.
     */
    private void setupReceiverCorrAccount(String suffix) {
        Map<String, WidgetField> values = ((FormAdapter)recyclerView.getAdapter()).getFields();
        WidgetField corrAccField = values.get(BANK_CORR_ACCOUNT_FIELD_NAME.concat(suffix));
        String bic = values.get(BIC_FIELD_NAME.concat(suffix)).getText();
        boolean found = MBSClient.getInstance().getUserSession().countCorrAccounts(bic) > 1;
        final String oldCorrAccount = (corrAccField.getText() != null) ? corrAccField.getText() : "";
        corrAccField.setLabelVisible(found);
        if (oldCorrAccount.isEmpty() && !found) {
            corrAccField.setText(PaymentFormatUtils.getCorrAccountNameByBic(bic));
        }
    }

    /**
     * Returns true only when no errors were found; otherwise it shows all messages in one tooltip
     * and returns false.
     */
    public boolean checkFields() {
        // сообщения об ошибках выдаём только в случае, если при проверке значений полей ошибки найдены
        String errors = checkFieldsValues();
        if (! TextUtils.isEmpty(errors)) {
            DialogUtils.showTooltip((AppCompatActivity) recyclerView.getContext(), errors);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Handles only the first correspondent account field in the map's iteration order. If the
     * session knows that field's number among CorrAccounts, the field keeps it; otherwise it takes
     * the passed value, or "" when that is empty. If no such field exists, the suffix stays "".
     */
    protected void checkRemoteCorrespCorrAccount(String currentCorrAccountValue) {
        // Задание значения Корр.счёта и проверка про неоднозначным БИК
        Collection<WidgetField> fields = ((FormAdapter)recyclerView.getAdapter()).getFields().values();
        String suffix = "";
        for (WidgetField item : fields) {
            if (item.getName().startsWith(BANK_CORR_ACCOUNT_FIELD_NAME)) {
                suffix = item.getGroupField().getName();
                String corrAccount = item.getText();
                boolean isOneBranchForBIC = MBSClient.getInstance().getUserSession().hasAccountNumber("CorrAccounts", corrAccount);
                currentCorrAccountValue = (isOneBranchForBIC) ? corrAccount : (TextUtils.isEmpty(currentCorrAccountValue)) ? "" : currentCorrAccountValue;
                item.setText(currentCorrAccountValue);
                break;
            }
        }
        setupReceiverCorrAccount(suffix);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCallDatePicker(View view) {
        // ничего не делаем
    }

    /**
     * The field's label serves as the dictionary name, and the current text is passed so that the
     * dictionary can mark the selected value.
     */
    @Override
    public void onCallDictionary(View view) {
        WidgetField field = ((BaseFieldView) view).getFormField();
        String suffix = field.getGroupField().getName(); // это суФфикс
        Bundle params = new Bundle();
        String dictionaryName = field.getLabel(); // это имя справочника
        params.putString("DictionaryName", dictionaryName);
        params.putString("FieldName", field.getName());
        params.putString("SelectedValue", field.getText());
        // корр.счета фильтруем по БИК банка из той же группы реквизитов
        if ("CorrAccounts".equals(dictionaryName)) {
            Map<String, WidgetField> values = ((FormAdapter)recyclerView.getAdapter()).getFields();
            // The BIC comes from the same requisite group, so only that bank's correspondent
            // accounts are offered.
            String bic = values.get(BIC_FIELD_NAME.concat(suffix)).getText();
            FilterStatement.Statement statement = new FilterStatement.Statement("BIC", bic);
            ArrayList<FilterStatement.Statement> list = new ArrayList<>(1);
            list.add(statement);
            params.putParcelableArrayList("Filter", list);
        }
        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), params, this, field);
    }

    @Override
    public void onChange(View view) {
        // ничего не делаем
    }

    /**
     * AddRequisites is matched exactly because there is a single one, while delete fields carry a
     * group suffix and are matched by prefix, passing their own group to be removed.
     */
    @Override
    public void onClick(View v) {
        WidgetField field = ((BaseFieldView)v).getFormField();
        if (ADD_REQUISITES_FIELD_NAME.equals(field.getName())) {
            ((ContractorEditFormController) ((FormProvider) recyclerView.getContext()).getFormController()).onAddRequisitesClick();
        } else if (field.getName().startsWith(DELETE_REQUISITES_FIELD_NAME)) {
            GroupField group = field.getGroupField();
            ((ContractorEditFormController) ((FormProvider) recyclerView.getContext()).getFormController()).onDeleteRequisitesClick(group);
        }
    }

    /**
     * A picked item goes through dictionaryCallback. Otherwise free text with a field name
     * replaces the field's value, clears its title and refreshes only that field through the
     * DocumentEditFormRVAdapter.
     */
    @Override
    public void onDictionaryClosed(Bundle params) {
        if(params.containsKey("DictionaryItemData")) {
            onDictionaryItemChosen(params);
        } else if (params.containsKey("Text") && params.containsKey("FieldName")) {
            Map<String, WidgetField> values = ((FormAdapter)recyclerView.getAdapter()).getFields();
            String fieldName = params.getString("FieldName");
            WidgetField field = values.get(fieldName);
            if (field == null) {
                return;
            }
            field.setText(params.getString("Text"));
            field.setTitle("");
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(values.get(fieldName));
        }
    }

    @Override
    public void onDictionaryDismissed(Bundle bundle) {
        // Dismissal without a result is handed to DialogDismissHelper with this listener.
        DialogDismissHelper.onDismissed(this, bundle);
    }

    @Override
    public void onSelectDate(Bundle params) {
        // ничего не делаем
    }

}
