/*
 * Builds the SBP payment edit form as a RecyclerView list. buildForm gets the field groups from
 * the document, syncs them with document values and fills the payer account field. It then sets
 * the visibility of the transfer-only fields and wires a DocumentEditFormRVAdapter to a new
 * SbpPaymentFieldsListener. The form fill listener and refund amount cap reach that listener only
 * when it is built. Their setters must therefore be called before buildForm, since later calls do
 * not reach a listener that already exists.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AmountTextFormatter;
import app.util.FieldUtils;

import android.text.TextUtils;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;
import formfields.AccountFormField;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

import listeners.FieldEventListener;

public class SbpPaymentEditFormBuilder extends DocumentEditFormBuilder {
    private final ClientProfile bankData;
    private SbpPaymentFieldsListener fieldsListener;
    private SbpPaymentFieldsListener.FormFillListener formFillListener;
    /**
     * Passed to the fields listener as the refund amount cap; stays null unless
     * setMaxAmountForBackPayment is called.
     */
    private Double maxAmountForBackPayment;

    public SbpPaymentEditFormBuilder(ClientProfile bankData) {
        this.bankData = bankData;
    }

    @Override
    public void buildForm(BaseDocument document, String editMode) {

        Pair<SortedMap<GroupField, ArrayList<FormItem>>, Map<String, WidgetField>> formData = document.buildFieldGroups("editForm");
        // A document without an editForm layout leaves the view unbuilt and fieldsListener as it
        // was, which is null on a first build.
        if (formData == null) {
            return;
        }

        SortedMap<GroupField, ArrayList<FormItem>> pageSetup = formData.first;
        Map<String, WidgetField> fields = formData.second;
        syncFormDataWithStructure(fields, document);
        // A transfer's receiver phone is taken from the contacts, its bank picked from the SBP banks
        // and its income type from the income types (a visible field's button opens them); a
        // refund's phone and bank are the operation's payer's, shown as they are.
        fields.get("ReceiverID").setVisible("SystemFastPay".equals(document.getTypeName()));
        fields.get("ReceiverSbpBankName").setVisible("SystemFastPay".equals(document.getTypeName()));
        fields.get("IncomeCode").setVisible("SystemFastPay".equals(document.getTypeName()));

        RecyclerView rv = formView.findViewById(R.id.recyclerView);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(formView.getContext()));

        fieldsListener = new SbpPaymentFieldsListener(rv,
                bankData,
                formFillListener,
                document.getTypeName(),
                maxAmountForBackPayment);

        DocumentEditFormRVAdapter adapter = new DocumentEditFormRVAdapter();
        adapter.setFieldEventListener(fieldsListener);
        adapter.setData(pageSetup, fields);
        rv.setAdapter(adapter);

        // setupForm runs after the adapter has its data and is attached. refreshData then redraws the
        // list.
        fieldsListener.setupForm();
        adapter.refreshData();
    }

    @Override
    public FieldEventListener getFieldsListener() {
        // Returns null until buildForm has built a form.
        return fieldsListener;
    }

    @Override
    protected void syncFormDataWithStructure(Map<String, WidgetField> fields, BaseStructure document) {
        super.syncFormDataWithStructure(fields, document);
        // Runs after the base sync, so PayerAccount and the two record ID fields already hold
        // document values; all three fields must exist in the layout, because their lookups are
        // dereferenced directly.
        fillAccountDataIfNeeded(fields.get("PayerAccount"),
                fields.get("CustomerBankRecordID").getText(),
                fields.get("BranchBankRecordID").getText());
    }

    @Override
    protected boolean isAmountField(WidgetField widgetField) {
        // Only the field named Amount gets the amount treatment.
        return "Amount".equals(widgetField.getName());
    }

    @Override
    protected void setupAmountField(WidgetField widgetField) {
        // The amount always shows the RUR currency sign, whatever the document's CurrCode holds.
        widgetField.setIconName(AmountTextFormatter.currencySign("RUR"));
    }

    private void fillAccountDataIfNeeded(WidgetField field, String customerRecordId, String branchRecordId) {
        // Returns early for fields that are not account widgets and for account fields with no
        // number, leaving them as synced.
        if (!(field instanceof AccountFormField)) {
            return;
        }
        String number = field.getText();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // First looks the number up together with the branch BIC, which is empty when the branch
        // is unknown, then falls back to the customer's account with that number; if neither finds
        // one, the field keeps its synced text.
        Branch branch = bankData.getBranch(branchRecordId);
        String branchBic = branch != null ? branch.getBic() : "";
        BaseStructure account = bankData.findAccountByNumberAndCard(number, branchBic);

        BaseStructure srcAcc;
        if (account != null) {
            srcAcc = account;
        } else {
            srcAcc = bankData.findAccountOf(number, customerRecordId);
        }

        if (srcAcc == null) {
            return;
        }

        // Fills the account widget's extra details from the resolved structure's id.
        FieldUtils.fillAccountFields((AccountFormField) field, srcAcc.getId(), false);
    }

    public void setFormFillListener(SbpPaymentFieldsListener.FormFillListener formFillListener) {
        this.formFillListener = formFillListener;
    }

    public void setMaxAmountForBackPayment(Double maxAmountForBackPayment) {
        this.maxAmountForBackPayment = maxAmountForBackPayment;
    }
}
