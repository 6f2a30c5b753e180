/*
 * Builds the edit form for a QR code petition inside a RecyclerView and copies values between the
 * form fields and the document in both directions. Loading data into the form also fills account
 * details by looking the account up in the client profile. Saving form data back to the document
 * clears the amount of a reusable code that has no positive amount.
 */
package com.valritix.mbcphone.widget.forms;

import com.valritix.mbcphone.widget.fields.model.GroupField;
import form.FormItem;
import java.util.ArrayList;
import app.util.FieldUtils;

import android.text.TextUtils;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountTextFormatter;
import app.account.ValueParser;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;
import java.util.SortedMap;

import formfields.AccountFormField;

import listeners.FieldEventListener;
import z0.FormAdapter;

public class CreateQRCodePetitionEditFormBuilder extends DocumentEditFormBuilder {

  private final ClientProfile bankData;
  private CreateQRCodePetitionFieldsListener fieldsListener;

  public CreateQRCodePetitionEditFormBuilder(ClientProfile bankData) {
    this.bankData = bankData;
  }

  /**
   * Does nothing for a non-account field, an empty number, or an account not found. Lookup first
   * tries the number with the branch BIC (empty when the branch is unknown) and falls back to the
   * number with the customer record id.
   */
  private void fillAccountDataIfNeeded(WidgetField field, String customerRecordId, String branchRecordId) {
    if (!(field instanceof AccountFormField)) {
      return;
    }

    String accountNumber = field.getText();
    if (TextUtils.isEmpty(accountNumber)) {
      return;
    }
    Branch branch = bankData.getBranch(branchRecordId);
    String bic = branch != null ? branch.getBic() : "";
    BaseStructure account = bankData.findAccountByNumberAndCard(accountNumber, bic);
    if (account == null) {
      account = bankData.findAccountOf(accountNumber, customerRecordId);
    }
    if (account == null) {
      return;
    }
    FieldUtils.fillAccountFields((AccountFormField) field, account.getId(), false);
  }

  @Override
  public void buildForm(BaseDocument document, String groupName) {
    // Groups come from the "editForm" layout; with none nothing is built, and fieldsListener stays
    // unset.
    Pair<SortedMap<GroupField, ArrayList<FormItem>>, Map<String, WidgetField>> fields = document.buildFieldGroups("editForm");
    if (fields == null) {
      return;
    }

    // The form must contain a MerchantName field, because it is dereferenced without a check.
    syncFormDataWithStructure(fields.second, document);
    // The sale point is picked from the TSP dictionary, as a visible field's button opens it.
    fields.second.get("MerchantName").setVisible(true);

    RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

    // setupForm runs only after the adapter holds the data, so the listener sees the filled
    // fields; notifyDataSetChanged then redraws whatever it changed.
    fieldsListener = new CreateQRCodePetitionFieldsListener(recyclerView, bankData);
    DocumentEditFormRVAdapter adapter = new DocumentEditFormRVAdapter();
    adapter.setFieldEventListener(fieldsListener);
    adapter.setData(fields.first, fields.second);
    recyclerView.setAdapter(adapter);

    fieldsListener.setupForm();
    adapter.notifyDataSetChanged();
  }

  @Override
  public FieldEventListener getFieldsListener() {
    return fieldsListener;
  }

  @Override
  protected boolean isAmountField(WidgetField field) {
    return "Amount".equals(field.getName());
  }

  @Override
  protected void setupAmountField(WidgetField field) {
    // The amount field always shows the rouble sign, whatever the document currency.
    field.setIconName(AmountTextFormatter.currencySign("RUR"));
  }

  @Override
  protected void syncFormDataWithStructure(Map<String, WidgetField> formFields, BaseStructure structure) {
    super.syncFormDataWithStructure(formFields, structure);
    WidgetField accountField = formFields.get("Account");
    // Assumes the form has CustomerBankRecordID and BranchBankRecordID fields, because their text
    // is read without null checks.
    String customerRecordId = formFields.get("CustomerBankRecordID").getText();
    String branchRecordId = formFields.get("BranchBankRecordID").getText();
    fillAccountDataIfNeeded(accountField, customerRecordId, branchRecordId);
  }

  @Override
  public void syncStructureWithFormData(BaseStructure structure) {
    super.syncStructureWithFormData(structure);
    Map<String, WidgetField> fields =
            ((FormAdapter) ((RecyclerView) formView.findViewById(R.id.recyclerView)).getAdapter()).getFieldsByKey();
    String codeType = fields.get("QrcType").getText();
    String amountText = fields.get("Amount").getText();
    // A reusable code without a positive amount carries no amount at all
    if ("01".equals(codeType)
            && Double.compare(ValueParser.parseLocaleDouble(amountText, 0.0), 0.0) <= 0) {
      structure.setFieldValue("Amount", "");
    }
  }
}
