/*
 * Confirms an online transaction for a widget action. start() fetches the transaction named by
 * PC_TRANSACTION_ID in the arguments and passes it to PCTransactionFixer; once the fixer succeeds,
 * a check_online action starts through the widget actions. showResult hands a confirmed reply to
 * the listener's onExtrasReady, while any failure shows an error tooltip whose dismissal calls
 * onFinished(true). The key comes ready from the PCKeyProvider given to the constructor, and
 * setArguments and setListener must be called before start. Every dialog call goes through
 * runOnUiThread so it works from any callback thread.
 */
package com.valritix.mbcphone.elbetor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.account.DocumentActions;
import app.elbetor.messages.ApiError;
import app.elbetor.messages.KeyResultCallback;
import app.util.DialogUtils;
import app.work.PendingWorkResult;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.elbetor.keys.PCKeyProvider;
import com.valritix.mbcphone.elbetor.transactions.PCTransactionFixer;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.widget.action.ActionView;
import com.altatro.elbetor.sdk.KeyBase;
import com.altatro.elbetor.sdk.Transaction;

public class PCOnlineConfirmPresenter implements ActionView, PCTransactionFixer.Listener {

    private volatile OnlinePresenterState state;
    private ActionView.ActionViewListener listener;
    private final AppCompatActivity activity;
    private final PCKeyProvider keyProvider;
    private final PCTransactionFixer transactionFixer;
    /**
     * Arguments from setArguments; they are copied into the check request and are not part of the
     * saved state.
     */
    private Bundle data;
    private String errors;

    private enum OnlinePresenterState {
        EMPTY,
        LOAD_TRANSACTION,
        CONFIRM,
        CHECK,
        SUCCESS,
        FAILED
    }

    public PCOnlineConfirmPresenter(AppCompatActivity activity, PCKeyProvider keyProvider, Bundle bundle) {
        this.activity = activity;
        this.keyProvider = keyProvider;
        transactionFixer = new PCTransactionFixer(activity, keyProvider, bundle);
        transactionFixer.setListener(this);
        restoreState(bundle);
    }

    private void startOnlineCheck() {
        boolean onlineConfirmed = data.containsKey("CONFIRM_STEP");
        // CONFIRM_STEP picks request code 157 with the ConfirmActionsDataWorker action; otherwise
        // 129 with SignElbeTorDataWorker.
        int requestCode = onlineConfirmed ? 157 : 129;
        String action = DocumentActions.withUniqueId(onlineConfirmed
                ? "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker."
                : "com.valritix.mbcphone.threads.worker.SignElbeTorDataWorker.");

        // Copying into a new bundle leaves data without the added PC_ACTION and AuthType keys.
        Bundle bundle = new Bundle();
        bundle.putAll(data);
        bundle.putString("PC_ACTION", "check_online");
        bundle.putSerializable("AuthType", ConfirmationMethod.PAY_CONTROL);

        MBSClient.getInstance().getWidgetActions().startAction(requestCode, action, bundle);
    }

    private void postHideProgress() {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so this works from SDK
        // and fixer callbacks alike.
        activity.runOnUiThread(this::hideProgress);
    }

    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            // Errors stays null if the saved bundle had none, because saveState writes it only
            // when it is set.
            state = (OnlinePresenterState) bundle.getSerializable("STATE");
            errors = bundle.getString("Errors");
        } else {
            state = OnlinePresenterState.EMPTY;
            errors = null;
        }
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog(activity);
    }

    private void onAlertDismissed(Bundle bundle) {
        // Needs setListener first; every error tooltip, whatever its cause, ends with
        // onFinished(true).
        listener.onFinished(true);
    }

    private void showErrorDialog() {
        DialogUtils.showTooltipWithListener(activity, errors, this::onAlertDismissed);
    }

    private void showLoading() {
        DialogUtils.showDismissableConfirm(activity, true);
    }

    private void loadTransaction() {
        // The transaction id is read from the arguments on each call, so setArguments must come
        // before start.
        KeyBase key = keyProvider.getReadyKey();
        String transactionId = data.getString("PC_TRANSACTION_ID");
        MBSClient.getInstance().getElbeTor().getElbeTor()
                .getTransactionData(key, transactionId, new KeyResultCallback() {
                    @Override
                    public void onError(ApiError apiError) {
                        // alert about error
                        state = OnlinePresenterState.FAILED;
                        errors = activity.getString(R.string.pctransaction_data_loading_error, transactionId, apiError.getMessage());
                        postHideProgress();
                        postShowError();
                    }

                    @Override
                    public void onInfo(Transaction transaction) {
                        state = OnlinePresenterState.CONFIRM;
                        // CONFIRM holds until the fixer calls onSuccess, which starts the check,
                        // or onFailure.
                        transactionFixer.start(transaction, PCTransactionFixer.Resolution.CONFIRM);
                    }
                });
    }

    private void postShowError() {
        activity.runOnUiThread(this::showErrorDialog);
    }

    private void postShowLoading() {
        activity.runOnUiThread(this::showLoading);
    }

    @Override
    public void start() {
        // start() always begins with the transaction fetch, whatever state was restored.
        state = OnlinePresenterState.LOAD_TRANSACTION;
        loadTransaction();
    }

    @Override
    public void setListener(ActionView.ActionViewListener listener) {
        this.listener = listener;
    }

    /* TransactionFixer events */
    @Override
    public void onFailure(String transactionId, long amount, String errors) {
        this.errors = errors;
        state = OnlinePresenterState.FAILED;
        postHideProgress();
        postShowError();
    }

    @Override
    public void onSuccess() {
        state = OnlinePresenterState.CHECK;
        startOnlineCheck();
    }

    @Override
    public void draw() {
        // Any state but FAILED, SUCCESS included, shows the loading dialog.
        if (state == OnlinePresenterState.FAILED) {
            postShowError();
        } else {
            postShowLoading();
        }
    }

    @Override
    public void showResult(PendingWorkResult result) {
        postHideProgress();
        // The progress dialog is hidden first for all three outcomes: confirmed, not confirmed and
        // failed request.
        if (result.isSuccess()) {
            boolean confirmed = ((Bundle) result.getData()).getBoolean("ElbeTorConfirmed");
            // Only ElbeTorConfirmed is read. False becomes FAILED with a fixed message.
            state = confirmed ? OnlinePresenterState.SUCCESS : OnlinePresenterState.FAILED;
            if (confirmed) {
                // The early return skips postShowError, so a confirmed result shows no dialog and
                // hands the reply data to the listener.
                listener.onExtrasReady((Bundle) result.getData());
                return;
            } else {
                errors = activity.getString(R.string.pctransaction_online_confirm_failed);
            }
        } else {
            state = OnlinePresenterState.FAILED;
            // A failed result takes its text from the Errors key of the error bundle, which is
            // null if that key is absent.
            errors = result.getErrorBundle().getString("Errors");
        }
        postShowError();
    }

    @Override
    public void setArguments(Bundle data) {
        this.data = data;
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putSerializable("STATE", state);
        if (errors != null) {
            outState.putString("Errors", errors);
        }
        transactionFixer.saveState(outState);
    }

    @Override
    public void release() {
        // Detaching the fixer listener keeps its late callbacks from reaching this presenter; the
        // action listener stays set.
        transactionFixer.setListener(null);
    }
}
