/*
 * Fills a RecyclerView inside a supplied form view with label and value pairs describing an
 * account's requisites, and relays long clicks on rows. setFormView must come before buildForm,
 * which sets up the list, builds the pairs from the account's customer and branch, and hands them
 * to the adapter. The same list is kept for getRequisitesItems and onLongClick. Ruble accounts get
 * six domestic rows; others get account and receiver rows plus international receiver, bank and
 * correspondent rows, each of the latter added only when non-empty.
 */
package com.valritix.mbcphone.widget.forms;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;

import com.valritix.mbcphone.adapters.RequisitesViewFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.CustomerAddress;
import com.valritix.mbcphone.view.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import app.model.CertificateSubject;
import app.model.CustomerContext;

public class RequisitesViewFormBuilder implements View.OnLongClickListener {

    private View formView;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on each buildForm; adapter row positions index into this list.
     */
    private List<Pair<String, String>> requisitesItems;

    /**
     * Implemented by RequisitesFormController to copy a long-pressed value.
     */
    public interface OnItemLongClickListener {void onRequisitesItemLongClick(Pair<String, String> requisite);}
    private final OnItemLongClickListener itemLongClickListener;

    public RequisitesViewFormBuilder(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void buildForm(ClientProfile bankData, Account account) {

        // Requires setFormView to have been called first.
        recyclerView = formView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));
        // The adapter is given this builder, which is an OnLongClickListener.
        RequisitesViewFormRVAdapter adapter = new RequisitesViewFormRVAdapter(this);
        recyclerView.setAdapter(adapter);
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.medium_horizontal_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(dividerDecoration);

        // Items are built before being handed to the adapter, so the adapter receives the full
        // list.
        createRequisitesItems(bankData, account);
        adapter.setItems(requisitesItems);
    }

    private void createRequisitesItems(ClientProfile bankData, Account account) {

        // Customer and branch come from the card link for the account's branches-customers id.
        CustomerContext cc = bankData.getCardLink(account.getBranchesCustomersId());
        Customer customer = cc.getCustomer();
        Branch branch = cc.getBranch();

        boolean rubAccount = AccountUtils.isRubAccount(account);
        // Capacity is only a sizing hint; the non-ruble count varies because empty values are
        // skipped.
        requisitesItems = new ArrayList<>(rubAccount ? 6 : 11);

        if (rubAccount) {
            requisitesItems.add(Pair.create(getString(R.string.payment_account), account.getAccountNumber()));
            requisitesItems.add(Pair.create(getString(R.string.INN), customer.getInn()));
            requisitesItems.add(Pair.create(getString(R.string.KPP), customer.getKpp()));
            requisitesItems.add(Pair.create(getString(R.string.bank_title), branch.getPaymentName()));
            requisitesItems.add(Pair.create(getString(R.string.BIC), branch.getBic()));
            requisitesItems.add(Pair.create(getString(R.string.corr_account), branch.getCorrAccount()));
        } else {
            // Account number and receiver name are added even when empty; only the rows added
            // below are filtered.
            requisitesItems.add(Pair.create(getString(R.string.requisites_curr_payment_account), account.getAccountNumber()));
            requisitesItems.add(Pair.create(getString(R.string.requisites_curr_receiver), customer.getNameShortInt()));

            addCurrReceiverAddressItem(customer);
            addCurrReceiverBankItems(branch);
            addCorrespondentBankItems(branch);
        }
    }

    private void addCurrReceiverAddressItem(Customer customer) {

        // Only an address found under the international key is shown; if none is found, no row is
        // added.
        CustomerAddress customerAddress = customer.findAddress("international");
        if (customerAddress != null) {
            addNotEmptyItemValue(R.string.requisites_curr_receiver_address, customerAddress.getName());
        }
    }

    private void addCurrReceiverBankItems(Branch branch) {

        addNotEmptyItemValue(R.string.requisites_curr_receiver_bank, branch.getNameShortInt());
        addNotEmptyItemValue(R.string.requisites_curr_receiver_bank_swift, branch.getSwiftCode());
        addNotEmptyItemValue(R.string.requisites_curr_receiver_bank_address, branch.getAddressInt());
    }

    private void addCorrespondentBankItems(Branch branch) {

        // When present, the branch's first account supplies up to four rows: organization,
        // organization unit, common name and country fill the correspondent bank name, SWIFT,
        // address and account labels.
        CertificateSubject corrBank = branch.getFirstAccount();
        if (corrBank != null) {
            addNotEmptyItemValue(R.string.requisites_curr_corr_bank, corrBank.getOrganization());
            addNotEmptyItemValue(R.string.requisites_curr_corr_bank_swift, corrBank.getOrganizationUnit());
            addNotEmptyItemValue(R.string.requisites_curr_corr_bank_address, corrBank.getCommonName());
            addNotEmptyItemValue(R.string.requisites_curr_corr_bank_account, corrBank.getCountry());
        }
    }

    private void addNotEmptyItemValue(int labelStringId, String value) {

        // TextUtils.isEmpty treats null and zero-length strings as empty, so neither adds a row.
        if (!TextUtils.isEmpty(value)) {
            requisitesItems.add(Pair.create(getString(labelStringId), value));
        }
    }

    private String getString(int stringId) {
        // Labels are resolved through the form view's context, so formView must be set.
        return formView.getContext().getString(stringId);
    }

    public View getFormView() {
        return formView;
    }

    public List<Pair<String, String>> getRequisitesItems() {
        return requisitesItems;
    }

    public void setFormView(View view) {
        formView = view;
    }

    @Override
    public boolean onLongClick(View v) {
        // Maps the pressed row back to its pair by adapter position; NO_POSITION, for a view not
        // bound to a row, is ignored.
        int pos = recyclerView.getChildAdapterPosition(v);
        if (pos != RecyclerView.NO_POSITION && itemLongClickListener != null) {
            itemLongClickListener.onRequisitesItemLongClick(requisitesItems.get(pos));
        }
        // Returning false leaves the long click unconsumed, so other handlers may still react.
        return false;
    }
}
