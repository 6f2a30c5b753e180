/*
 * Offers and runs the actions for one contractor requisites record. showActionsFor stores the
 * group and record, then opens an actions dialog whose items depend on whether the customer has
 * suitable RUR accounts and has invoices enabled. onSelect starts a payment, invoice or edit form,
 * or asks for confirmation before deleting. Deletion shows a progress dialog and starts a worker
 * with the record id and group. onDataLoaded or onLoadFailed then hides the progress dialog. After
 * a successful delete, the handler either redraws the remaining group or finishes the activity
 * with RESULT_OK when no records remain.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.account.AccountUtils;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.ContractorFormActivity;
import com.valritix.mbcphone.activities.InvoiceFormActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.ContractorRequisitesFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.RemoteCorresp;

import java.util.ArrayList;
import java.util.List;

import app.contract.Callback;
import app.contract.CallbackDefaults;
import callbacks.DictionaryDataSaver;

public class ContractorActionsHandler implements ActionsDialog.ActionsDialogListener<ContractorActionsHandler.ActionItem>, DictionaryDataSaver, Callback {

  private BaseFragment fragment;

  /**
   * Null until showActionsFor runs. onSelect ignores any selection while it is null.
   */
  private RemoteCorresp corresp;

  private ContractorsGroup group;

  private ClientProfile contractorsDictionary;

  /**
   * Computed once in the constructor from the current customer's service settings; it is false
   * when no customer is found.
   */
  private boolean hasInvoices;

  public ContractorActionsHandler(BaseFragment fragment) {
    this.fragment = fragment;
    contractorsDictionary = MBSClient.getInstance().getForegroundState().getClientProfile();

    final Customer currentClient = contractorsDictionary.getCustomer(AccountUtils.getCurrentCustomerId());
    hasInvoices = currentClient != null && currentClient.getServiceSettings().isEnabled(FeatureSettings.Feature.INVOICES);
  }

  @Override
  public void onLoadFailed(String message) {
    // A detached fragment has no activity to show the tooltip or dismiss the progress dialog in,
    // so nothing is done.
    if (fragment.getActivity() == null) {
      return;
    }

    hideProgress();
    DialogUtils.showTooltip((AppCompatActivity) fragment.getActivity(), message);
  }

 @Override
  public void onSelect(ActionItem action) {
    // corresp is set only by showActionsFor, so no action runs before a selection.
    if (fragment.getActivity() == null || corresp == null)
      return;

    Intent intent;
    // Filled only for payment orders.
    int typeExtra = 0;
    switch (action.action) {
      case "PaymentOrder":
        intent = new Intent(fragment.getActivity(), PaymentFormActivity.class);
        intent.putExtra("ActionID", "NEW");

        // For PaymentOrder, extra carries the payment type chosen in showActionsDialog: 3 for a
        // budget record, 2 otherwise.
        typeExtra = action.extra;
        intent.putExtra("PaymentType", typeExtra);
        break;

      case "ActWorkComplete":
      // Both invoice kinds open the same form and pass the action key itself as the document type.
      case "OutgoingInvoice":
        intent = new Intent(fragment.getActivity(), InvoiceFormActivity.class);
        intent.putExtra("ActionID", "NEW");
        intent.putExtra("DocumentType", action.action);
        break;

      case "RemoteCorresp":
        // The two RemoteCorresp items are told apart by extra, which holds their label's string
        // id: R.string.delete asks for confirmation, and any other value opens the edit form.
        if (action.extra == R.string.delete) {
          confirmDelete();
          return;
        }
        intent = new Intent(fragment.getContext(), ContractorFormActivity.class);
        intent.putExtra("ActionID", "EDIT");
        intent.putExtra("TYPE", "TYPE_REQUISITES");
        intent.putExtra("CONTRACTORS_GROUP", group);
        intent.putExtra("BankRecordID", corresp.getBankRecordId());
        // The form is started through the fragment with request code 1, so the fragment receives
        // the result. The early return skips the content-values extra below.
        fragment.startActivityForResult(intent, 1);
        return;

      default: return;
    }

    // Only payment and invoice forms reach this point; they receive the record as content values.
    intent.putExtra("REMOTE_CORRESP_DICTIONARY_ITEM_DATA", corresp.toContentValues());
    fragment.getActivity().startActivity(intent);
  }

  @Override
  public void onCancel() {
    // Reattaches this handler as the actions dialog listener through DialogHelper.
    DialogHelper.attachListener((ActionsDialog.ActionsDialogListener) this);
  }

  /**
   * Must be called before any action, because it sets the state that onSelect, showActionsDialog
   * and deleteContractor read.
   */
  public void showActionsFor(ContractorsGroup group, RemoteCorresp corresp) {
    this.group = group;
    this.corresp = corresp;
    showActionsDialog();
  }

  /**
   * Uses the same form as editing, but with ActionID NEW and no record id.
   */
  public void openNewRequisitesForm(ContractorsGroup group) {
    Intent intent = new Intent(fragment.getContext(), ContractorFormActivity.class);
    intent.putExtra("ActionID", "NEW");
    intent.putExtra("TYPE", "TYPE_REQUISITES");
    intent.putExtra("CONTRACTORS_GROUP", group);
    fragment.startActivityForResult(intent, 1);
  }

  private void confirmDelete() {
    if (fragment.getActivity() == null) {
      return;
    }

    final ContractorActionsHandler that = this;
    final String message = fragment.getString(R.string.are_you_sure_to_delete_payment_requisites);
    // The callback receives the dialog args and whether the user confirmed.
    DialogUtils.showTextOnlyDialog((AppCompatActivity) fragment.getActivity(), message, (a, r) -> that.onConfirmDelete(a, r));
  }

  private void onConfirmDelete(Bundle args, boolean confirmed) {
    if (confirmed) {
      // The activity is checked again because the answer can arrive after the fragment has
      // detached.
      if (fragment.getActivity() == null) {
        return;
      }

      deleteContractor();
    }
  }

  private void deleteContractor() {
    // The progress dialog shown here is dismissed by onDataLoaded or onLoadFailed.
    showProgress();

    Bundle params = new Bundle();
    params.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
    params.putString("ActionID", "DELETE");
    // Sent as a one-element id array, together with the group the record belongs to.
    params.putStringArray("BankRecordIDs", new String[] {corresp.getBankRecordId()});
    params.putParcelable("CONTRACTORS_GROUP", group);

    // The tag ends with the record id, so each record's delete gets its own tag. The tag and this
    // handler are stored on the view before the worker starts.
    String tag = "com.valritix.mbcphone.threads.worker.ContractorsEditDataWorker." + corresp.getBankRecordId();
    fragment.getView().setTag(tag);
    fragment.getView().setTag(R.id.PresenterObjectTag, this);
    MBSClient.getInstance().getForegroundState().startWorker(fragment, tag,
            contractorsDictionary, 133, params);
  }

  @Override
  public void onDataLoaded(Bundle data) {
    if (fragment.getActivity() == null) {
      return;
    }

    hideProgress();
    // The worker's result carries the updated group. A missing group or one with no records counts
    // as no contractors left.
    final ContractorsGroup group = data.getParcelable("CONTRACTORS_GROUP");
    final boolean hasContractors = group != null && !group.getCorresps().isEmpty();

    final ContractorActionsHandler that = this;
    final String message = fragment.getString(R.string.payment_requisites_successfully_deleted);
    final boolean foo = hasContractors;
    DialogUtils.showAlertDialog(fragment.getActivity(), message, data, (a) ->that.onSaveResult(foo, group, a));
  }

  private void onSaveResult(boolean hasContractors, ContractorsGroup group,  Bundle args) {
    // With records left, the fragment must be a ContractorRequisitesFragment for these casts; it
    // redraws the group and marks the requisites as changed. Otherwise the activity closes with
    // RESULT_OK.
    if (hasContractors) {
      ((ContractorRequisitesFragment) fragment).showContractors(group);
      ((ContractorRequisitesFragment) fragment).setRequisitesChanged(true);
    }
    else {
      fragment.getActivity().setResult(Activity.RESULT_OK);
      fragment.getActivity().finish();
    }
  }

  @Override
  public void onRequestDone(Bundle args, Object result) {

  }

  @Override
  public void onRequestFailed(Bundle args, String title, String text) {

  }

  @Override
  public int indexOf(Object object) {
    // Index lookup is left to the shared CallbackDefaults.
    return CallbackDefaults.indexOf(this, object);
  }

  private void showProgress() {
    // The default confirm dialog serves as the progress indicator, and hideProgress dismisses it.
    DialogUtils.showDefaultConfirmDialog((AppCompatActivity) fragment.getActivity());
  }

  private void hideProgress() {
    DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
  }

  private void showActionsDialog() {
    if (fragment.getActivity() == null) {
      return;
    }

    ClientProfile dictionaryData = contractorsDictionary;
    // Suitable accounts are the current customer's RUR accounts selected with the codes {0, 4}.
    boolean hasSuitableAccounts = !dictionaryData.getRurAccounts(
            AccountUtils.getCurrentCustomerId(), new int[] {0, 4})
            .isEmpty();

    List<ActionItem> actions = new ArrayList<>();
    // Without suitable accounts only edit and delete are offered. The two invoice items also
    // require hasInvoices.
    if (hasSuitableAccounts) {
      if (hasInvoices) {
        actions.add(new ActionItem(fragment.getString(R.string.create_act_of_acceptance), "ActWorkComplete", 0));
        actions.add(new ActionItem(fragment.getString(R.string.bill_for_payment), "OutgoingInvoice", 0));
      }

      // A budget record gives payment type 3 and any other record gives 2; onSelect passes this
      // value on as the PaymentType extra.
      int type = corresp.isBudget() ? 3 : 2;
      actions.add(new ActionItem(fragment.getString(R.string.create_payment), "PaymentOrder", type));
    }

    // Here extra is the label's string id, which onSelect uses to tell edit from delete.
    actions.add(new ActionItem(fragment.getString(R.string.action_edit), "RemoteCorresp", R.string.action_edit));
    actions.add(new ActionItem(fragment.getString(R.string.delete), "RemoteCorresp", R.string.delete));

    ActionsDialog<ActionItem> dialog = new ActionsDialog<>(fragment.getActivity(), actions);
    dialog.setListener(this);
    dialog.show();
  }

  /**
   * Pairs a dialog label, returned by toString, with the action key that onSelect switches on and
   * an int extra. The extra is the payment type for PaymentOrder, the label's string id for
   * RemoteCorresp, and 0 for invoice items.
   */
  static class ActionItem {
    private String label;
    private String action;
    private int extra;

    ActionItem(String label, String action, int subtype) {
      this.label = label;
      this.action = action;
      this.extra = subtype;
    }

    @Override
    public String toString() {
      return label;
    }
  }
}
