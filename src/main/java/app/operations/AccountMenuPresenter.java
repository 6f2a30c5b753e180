/*
 * Handles the actions of an account's bottom-sheet menu for a fragment. Most items open
 * BaseUnrecoverableActivity on a target screen with the account id, while Edit runs a rename flow.
 * Rename goes from a text input dialog limited to 18, through onConfirmDialogResult, to a
 * background worker started via the client's foreground state. The worker reports back to
 * onRequestDone or onRequestFailed, which show a result dialog whose callback notifies the
 * AccountRenameListener. The "ActionID" value "RENAME" ties these steps together, and "AccountID"
 * is carried in each bundle so the listener learns which account it concerns.
 */
package app.operations;

import app.account.AccountUtils;
import app.util.DialogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.AccountBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import listeners.ConfirmDialogResultListener;
import callbacks.ActionCallback;
import callbacks.DictionaryDataSaver;

public class AccountMenuPresenter implements AccountBottomFragment.AccountActionListener, ConfirmDialogResultListener, DictionaryDataSaver {

    /**
     * Callbacks fired from the rename result dialogs' callbacks, each with the id of the account
     * concerned.
     */
    public interface AccountRenameListener {
        void onRenameDone(int accountId);
        void onRenameFailed(int accountId);
    }

    /**
     * May be null; both notification helpers check it before calling.
     */
    private AccountRenameListener listener;
    private BaseFragment fragment;
    /**
     * Client profile read once in the constructor; account lookups and the rename worker both use
     * this same object rather than re-reading the foreground state.
     */
    private ClientProfile accounts;

    public AccountMenuPresenter(BaseFragment fragment, AccountRenameListener listener) {
        super();
        this.fragment = fragment;
        this.listener = listener;
        accounts = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    /**
     * Builds the intent for BaseUnrecoverableActivity: "AccountID" names the account and
     * "TARGET_FRAGMENT" the screen, e.g. STATEMENT with id 42.
     */
    private Intent createScreenIntent(BaseUnrecoverableActivity.TargetFragment target, int accountId) {
        Intent intent = new Intent(fragment.getContext(), BaseUnrecoverableActivity.class);
        intent.putExtra("AccountID", accountId);
        intent.putExtra("TARGET_FRAGMENT", target);
        return intent;
    }

    private Account findAccount(int accountId) {
        return accounts.getAccountById(accountId);
    }

    /**
     * Reads the id from the dialog callback bundle; Bundle.getInt yields 0 when "AccountID" is
     * missing, so the listener would then receive 0.
     */
    private void handleRenameDone(Bundle paramProperties) {
        int accountId = paramProperties.getInt("AccountID");
        if (listener != null) {
            listener.onRenameDone(accountId);
        }
    }

    private void handleRenameFailed(Bundle paramProperties) {
        int accountId = paramProperties.getInt("AccountID");
        if (listener != null) {
            listener.onRenameFailed(accountId);
        }
    }

    private void openScreen(BaseUnrecoverableActivity.TargetFragment target, int accountId) {
        fragment.startActivity(createScreenIntent(target, accountId));
    }

    // AccountActionListener implementation

    @Override
    public void onDocumentFlowClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.INVOICES, accountId);
    }

    @Override
    public void onRestrictionsClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.SEIZURES, accountId);
    }

    @Override
    public void onAnalyticsClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.ANALYTICS, accountId);
    }

    @Override
    public void onCorpCardsClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.CORP_CARDS, accountId);
    }

    @Override
    public void onEditClicked(int accountId) {
        Account account = findAccount(accountId);

        // The masked account number serves as the input hint, so a blank name field still shows
        // which account is being renamed.
        String hint = AccountUtils.maskMiddle(account.getAccountNumber(), false);

        Bundle props = new Bundle();
        // This ActionID is what onConfirmDialogResult, onRequestDone and onRequestFailed test
        // before acting.
        props.putString("ActionID", "RENAME");
        props.putString("Title", fragment.getString(R.string.enter_account_name));
        props.putString("Hint", hint);
        props.putInt("AccountID", accountId);

        // The current name is prefilled only when non-empty; otherwise "Text" is left out and the
        // field starts blank with the hint.
        if (!TextUtils.isEmpty(account.getClientName())) {
            props.putString("Text", account.getClientName());
        }

        DialogUtils.showInputTextDialogWithLimit(fragment.getActivity(), props, this,
                18);
    }

    @Override
    public void onStatementClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.STATEMENT, accountId);
    }

    @Override
    public void onTransfersClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.CUR_TRANSFERS, accountId);
    }

    @Override
    public void onPaymentOrdersClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.PAYMENTS, accountId);
    }

    @Override
    public void onStatementsDistributionClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.STATEMENT_DISTRIBUTION, accountId);
    }

    @Override
    public void onRequisitesClicked(int accountId) {
        openScreen(BaseUnrecoverableActivity.TargetFragment.REQUISITES, accountId);
    }

    // ConfirmDialogResultListener

    @Override
    public void onConfirmDialogResult(Bundle paramProperties, boolean result) {
        String actionId = paramProperties.getString("ActionID");

        // A cancelled dialog or any other action id is ignored, so no progress dialog is shown and
        // no worker starts.
        if (result && "RENAME".equals(actionId)) {
            // Confirm "Rename account" dialog

            DialogUtils.showDefaultConfirmDialog((AppCompatActivity) fragment.getActivity());

            int accountId = paramProperties.getInt("AccountID");

            Bundle workerParams = new Bundle();
            workerParams.putString("ActionID", actionId);
            workerParams.putString("Name", paramProperties.getString("Text"));
            workerParams.putInt("AccountID", accountId);

            // The worker name gets the account id as a suffix, e.g. ...EditAccountDataWorker.42,
            // and the same string is stored as the root view tag before the worker starts.
            String worker = "com.valritix.mbcphone.threads.worker.EditAccountDataWorker" + "." + accountId;
            fragment.getRootView().setTag(worker);
            // Сохраняем ссылку на текущий объект презентера, который также
            // будет интерфейсом слушателя финальных результатов запроса.
            fragment.getRootView().setTag(R.id.PresenterObjectTag, this);
            // Starts the rename only after both root view tags are set; workerParams carries
            // ActionID, the entered name from "Text" and AccountID, and the result callbacks read
            // ActionID from the workerParams they receive.
            MBSClient.getInstance().getForegroundState().startWorker(fragment, worker, accounts,
                    127, workerParams);
        }
    }

    // DictionaryDataSaver

    @Override
    public void onRequestDone(Bundle workerParams, Object result) {
        String actionId = workerParams.getString("ActionID");

        // If the fragment is detached from its activity, the result is dropped: no dialog is
        // dismissed or shown and the listener is not told.
        if (fragment.getActivity() == null) {
            return;
        }

        if ("RENAME".equals(actionId)) {
            // Request "Rename account" done
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());

            final String actionName = fragment.getString(R.string.DialogDone);
            String message = fragment.getString(R.string.account_renamed_successful);

            // workerParams, which holds AccountID, is passed to the done dialog; its callback then
            // forwards the bundle it receives to handleRenameDone.
            DialogUtils.showActionDoneDialog(fragment.getActivity(), actionName, message, actionName, true, new ActionCallback() {
                @Override
                public void onAction(Bundle properties) {
                    handleRenameDone(properties);
                }
            }, workerParams);
        }
    }

    @Override
    public void onRequestFailed(Bundle workerParams, String statusDescription, String errorMessage) {
        String actionId = workerParams.getString("ActionID");

        if (fragment.getActivity() == null) {
            return;
        }

        if ("RENAME".equals(actionId)) {
            // Request "Rename account" failed
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());

            // Failures show statusDescription in a tooltip and errorMessage is not used here; the
            // tooltip callback reports the failure to the listener.
            DialogUtils.showTooltipWithCallback((AppCompatActivity) fragment.getActivity(), statusDescription, workerParams, new ActionCallback() {
                @Override
                public void onAction(Bundle properties) {
                    handleRenameFailed(properties);
                }
            });
        }
    }
}
