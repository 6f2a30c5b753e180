/*
 * Handles the actions offered on a contractor group. It opens screens for statements, editing and
 * payment requisites, deletes the group after confirmation and opens an external report link.
 * Deleting and fetching the link both start a background worker through the app's foreground
 * state. Each first shows a progress dialog, then tags the fragment's root view with a worker tag
 * and an object under the presenter tag, then passes a worker id and an argument bundle.
 * onLinkRemoteCorrespRequestDone takes the resulting URL, closes the dialog and opens the URL with
 * a view intent.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.account.AccountUtils;
import app.contract.Callback;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ContractorFormActivity;
import com.valritix.mbcphone.activities.ContractorRequisitesActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.ContractorBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.interfaces.ITrafficLightManager;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.RemoteCorresp;

import java.util.Arrays;
import java.util.List;

public class ContractorGroupActions implements ContractorBottomFragment.ContractorActionListener, ITrafficLightManager {

  private BaseFragment fragment;
  private ClientProfile accountRepository;
  private Callback<ContractorsGroup> presenter;

  public ContractorGroupActions(BaseFragment fragment, ClientProfile accountRepository, Callback<ContractorsGroup> presenter) {
    this.fragment = fragment;
    this.accountRepository = accountRepository;
    this.presenter = presenter;
  }

  @Override
  public void onSettlementsClick(ContractorsGroup group) {
    // Returns when the current customer has no accounts, since ids[0] below needs at least one.
    List<Account> accounts = accountRepository.getAccountsFor(AccountUtils.getCurrentCustomerId());
    if(accounts.isEmpty()) {
      return;
    }
    int[] ids = new int[accounts.size()];
    for (int i=0; i<accounts.size(); i++) {
      ids[i] = accounts.get(i).getId();
    }

    // Each corresp is cast to RemoteCorresp. The two arrays stay index-aligned, for example
    // corresp 0 fills accountsNumbers[0] and bics[0].
    String[] accountsNumbers = new String[group.getCorresps().size()];
    String[] bics = new String[group.getCorresps().size()];
    for (int i=0; i<group.getCorresps().size(); i++) {
      accountsNumbers[i] = ((RemoteCorresp) group.getCorresps().get(i)).getAccountNumber();
      bics[i] = ((RemoteCorresp) group.getCorresps().get(i)).getBic();
    }

    Intent intent = new Intent(fragment.getContext(), BaseUnrecoverableActivity.class);
    // The first account is sent as the selected one, and the full id array is passed alongside it.
    intent.putExtra("AccountID", ids[0]);
    intent.putExtra("AccountsIds", ids);
    intent.putExtra("CONTRACTORS_ACCOUNTS", accountsNumbers);
    intent.putExtra("CONTRACTORS_BICS", bics);
    intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.STATEMENT);
    fragment.startActivity(intent);
  }

  @Override
  public void onEditClick(ContractorsGroup group) {
    Intent intent = new Intent(fragment.getContext(), ContractorFormActivity.class);
    intent.putExtra("ActionID", "EDIT");
    intent.putExtra("CONTRACTORS_GROUP", group);
    intent.putExtra("TYPE", "TYPE_COMMON_FIELDS");
    // Request code 1 here and 2 for requisites keep the two results apart in the fragment's
    // onActivityResult.
    fragment.startActivityForResult(intent, 1);
  }

  @Override
  public void onPaymentRequisitesClick(ContractorsGroup group) {
    Intent intent = new Intent(fragment.getContext(), ContractorRequisitesActivity.class);
    intent.putExtra("CONTRACTORS_GROUP", group);
    fragment.startActivityForResult(intent, 2);
  }

  @Override
  public void onDeleteClick(ContractorsGroup group) {
    // Returns if the fragment has no activity, because the dialog needs one.
    if(fragment.getActivity() == null) {
      return;
    }

    String message = fragment.getString(R.string.are_you_sure_to_delete_contractor);
    DialogUtils.showTextOnlyDialog(((AppCompatActivity)fragment.getActivity()), message, (dialogParams, result) -> onDeleteConfirmed(group, dialogParams, result));
  }

  private void onDeleteConfirmed(ContractorsGroup group, Bundle dialogParams, boolean result) {
    // Only a positive answer deletes. The activity is checked again because the fragment may have
    // detached while the dialog was open.
    if(result) {
      if(fragment.getActivity() == null) {
        return;
      }

      deleteContractors(group);
    }
  }

  private void deleteContractors(ContractorsGroup group) {
    // With no root view there is nothing to tag, so the delete stops before the progress dialog is
    // shown.
    if(fragment.getView() == null) {
      return;
    }
    showProgress();
    String[] bankRecordIds = new String[group.getCorresps().size()];
    for (int i=0; i<group.getCorresps().size(); i++) {
      bankRecordIds[i] = group.getCorresps().get(i).getBankRecordId();
    }
    Bundle args = new Bundle();
    args.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
    args.putString("ActionID", "DELETE");
    args.putStringArray("BankRecordIDs", bankRecordIds);
    args.putParcelable("CONTRACTORS_GROUP", group);
    // The tag ends with the id list as printed by Arrays.toString. For example, ids a and b give
    // "...ContractorsEditDataWorker.[a, b]", so groups with different ids get different tags.
    String tag = "com.valritix.mbcphone.threads.worker.ContractorsEditDataWorker." + Arrays.toString(bankRecordIds);
    fragment.getView().setTag(tag);
    // The presenter from the constructor is stored on the view under its own key, next to the
    // worker tag.
    fragment.getView().setTag(R.id.PresenterObjectTag, presenter);
    MBSClient.getInstance().getForegroundState().startWorker(fragment, tag, accountRepository, 133, args);
  }

  @Override
  public void onFullReportClick(ContractorsGroup group) {
    String inn = group.getInn();
    // A group without an INN has no report to link, so nothing happens.
    if (TextUtils.isEmpty(inn)) {
      return;
    }
    requestLinkRemoteCorresp(inn);
  }

  @Override
  public void requestCheckRemoteCorresp(String inn) {
  }

  @Override
  public void onCheckRemoteCorrespRequestDone(Bundle responseData) {
  }

  @Override
  public void requestLinkRemoteCorresp(String inn) {
    if (fragment.getView() == null) {
      return;
    }
    showProgress();
    String tag = "com.valritix.mbcphone.threads.worker.RemoteCorrespLinkDataWorker." + inn;
    Bundle args = new Bundle();
    args.putString("INN", inn);
    fragment.getView().setTag(tag);
    // Here the view carries this object, not the constructor's presenter, under the presenter tag.
    fragment.getView().setTag(R.id.PresenterObjectTag, this);
    MBSClient.getInstance().getForegroundState().startWorker(fragment, tag, accountRepository, 106, args);
  }

  @Override
  public void onLinkRemoteCorrespRequestDone(String url) {
    // The dialog is dismissed before the empty check, so it closes even when no URL came back.
    hideProgress();
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    fragment.startActivity(intent);
  }

  private void showProgress() {
    DialogUtils.showDefaultConfirmDialog((AppCompatActivity) fragment.getActivity());
  }

  private void hideProgress() {
    DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
  }
}
