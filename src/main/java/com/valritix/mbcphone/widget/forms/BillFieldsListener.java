/*
 * Drives the bill form. It totals VAT by rate from the goods list, fills receiver bank details
 * when an account is picked, and shows each VAT total only when it is non-zero. onCallDictionary
 * opens the Account dictionary with a currency filter, and dictionaryCallback answers it by
 * writing account and branch data into form fields. Other dictionaries go to the invoice listener.
 * All reads and writes go through the field map of the recycler view's adapter.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.FieldUtils;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ValueParser;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.InvoiceGoods;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import d2.InvoiceGoodsField;

import java.util.Map;

import listeners.DialogDismissHelper;
import z0.FormAdapter;

public class BillFieldsListener extends InvoiceFieldsListener {
    private static final String CURRENCY_CODE_FIELD_NAME = "CurrCode";
    private static final String RECEIVER_BANK_NAME_FIELD_NAME = "ReceiverBankName";
    private static final String RECEIVER_ACCOUNT_FIELD_NAME = "ReceiverAccount";
    private static final String RECEIVER_CORR_ACCOUNT_FIELD_NAME = "ReceiverBankCorrAccount";
    private static final String RECEIVER_BIC_FIELD_NAME = "ReceiverBankBic";
    private static final String NDS10_FIELD_NAME = "NdsSum10";
    private static final String NDS18_FIELD_NAME = "NdsSum18";
    private static final String NDS20_FIELD_NAME = "NdsSum20";
    private static final String BRANCH_BANK_RECORD_ID_FIELD_NAME = "BranchBankRecordID";

    public BillFieldsListener(RecyclerView parentView, ClientProfile bankData) {
        super(parentView, bankData);
    }

    @Override
    protected void calcGoodsNDSAndAmount() {
        Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        InvoiceGoodsField productsField = (InvoiceGoodsField) fieldsByKey.get("Products");

        double nds10Sum = 0;
        double nds18Sum = 0;
        double nds20Sum = 0;
        double docSum = 0;
        // Items at 10, 18 and 20 percent each add to their own total. For example, sum 110 at 10
        // percent adds 10*110/110 = 10 to nds10Sum. An item at any other percent adds to docSum
        // only.
        for (InvoiceGoods goods : productsField.getGoods()) {
            double goodsSum = goods.getMetaField("Sum").getDoubleValue(0.0);
            // A missing or unparsable percent becomes 0, so that item adds no VAT.
            int ndsPercent = ValueParser.asInt(goods.getMetaField("NdsPercent").getStringValue(""), 0);
            // VAT part of a sum that already includes VAT
            double ndsSum = ndsPercent * goodsSum / (100 + ndsPercent);

            if (ndsPercent == 10) {
                nds10Sum += ndsSum;
            }
            if (ndsPercent == 18) {
                nds18Sum += ndsSum;
            }
            if (ndsPercent == 20) {
                nds20Sum += ndsSum;
            }

            docSum += goodsSum;
        }

        // Totals are written through Double.toString, so 10 becomes "10.0", which setupNDS parses
        // back.
        fieldsByKey.get(NDS10_FIELD_NAME).setText(Double.valueOf(nds10Sum).toString());
        fieldsByKey.get(NDS18_FIELD_NAME).setText(Double.valueOf(nds18Sum).toString());
        fieldsByKey.get(NDS20_FIELD_NAME).setText(Double.valueOf(nds20Sum).toString());
        fieldsByKey.get("DocSum").setText(Double.valueOf(docSum).toString());
    }

    @Override
    protected void dictionaryCallback(String dictName, ContentValues data) {
        if ("Account".equals(dictName)) {
            // The dictionary returns the account id as text under Value, which is parsed to an
            // Integer for the lookup. The branch comes from the card link of the account's
            // branch-customer id.
            Account account = bankData.getAccountById(Integer.valueOf(data.getAsString("Value")));
            Branch branch = bankData.getCardLink(account.getBranchesCustomersId()).getBranch();

            Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

            // The correspondent account, BIC, payment name and bank record id come from the
            // branch; the account number and currency code come from the account.
            fieldsByKey.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME).setText(branch.getCorrAccount());
            fieldsByKey.get(RECEIVER_BIC_FIELD_NAME).setText(branch.getBic());
            fieldsByKey.get(RECEIVER_ACCOUNT_FIELD_NAME).setText(account.getAccountNumber());
            fieldsByKey.get(RECEIVER_BANK_NAME_FIELD_NAME).setText(branch.getPaymentName());
            fieldsByKey.get(BRANCH_BANK_RECORD_ID_FIELD_NAME).setText(branch.getBankRecordId());

            fieldsByKey.get(CURRENCY_CODE_FIELD_NAME).setText(account.getCurrency().getCode());
            // Only the receiver account row is refreshed explicitly, and this cast requires the
            // adapter to be a DocumentEditFormRVAdapter.
            DocumentEditFormRVAdapter adapter = (DocumentEditFormRVAdapter) recyclerView.getAdapter();
            adapter.refreshField(fieldsByKey.get(RECEIVER_ACCOUNT_FIELD_NAME));
        }
        else {
            super.dictionaryCallback(dictName, data);
        }
    }

    @Override
    public void onCallDictionary(View view) {
        BaseFieldView fieldView = (BaseFieldView) view;
        // The field's label, not its name, picks which dictionary to open.
        String dictionaryName = fieldView.getFormField().getLabel();

        if ("Account".equals(dictionaryName)) {
            String fieldName = fieldView.getFormField().getName();
            Bundle params = new Bundle();
            params.putString("DictionaryName", dictionaryName);
            params.putString("FieldName", fieldName);
            // The Account dictionary gets a one-element currency code list, RUR, under
            // CurrenciesCodes.
            params.putStringArray("CurrenciesCodes", new String[]{"RUR"});
            FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), params, this, fieldView.getFormField());
        }
        else {
            super.onCallDictionary(view);
        }
    }

    @Override
    public void onDictionaryDismissed(Bundle savedState) {
        DialogDismissHelper.dismiss(this, savedState);
    }

    @Override
    protected void setupNDS() {
        Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        // Text that fails to parse counts as 0. Only an exact 0 hides a VAT label.
        double val10 = ValueParser.asDouble(fieldsByKey.get(NDS10_FIELD_NAME).getText(), 0.0d);
        double val18 = ValueParser.asDouble(fieldsByKey.get(NDS18_FIELD_NAME).getText(), 0.0d);
        double val20 = ValueParser.asDouble(fieldsByKey.get(NDS20_FIELD_NAME).getText(), 0.0d);

        boolean isEmpty10 = Double.compare(val10, 0.0d) == 0;
        boolean isEmpty18 = Double.compare(val18, 0.0d) == 0;
        boolean isEmpty20 = Double.compare(val20, 0.0d) == 0;

        fieldsByKey.get(NDS10_FIELD_NAME).setLabelVisible(!isEmpty10);
        fieldsByKey.get(NDS18_FIELD_NAME).setLabelVisible(!isEmpty18);
        fieldsByKey.get(NDS20_FIELD_NAME).setLabelVisible(!isEmpty20);
    }
}
