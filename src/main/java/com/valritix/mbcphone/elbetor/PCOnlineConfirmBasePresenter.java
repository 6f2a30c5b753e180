/*
 * Runs an online confirmation in four steps: load the key named by the fragment's PC_KEY_ID
 * argument, start a start_online worker that returns a transaction id, fetch that transaction from
 * the ElbeTor SDK and hand it to PCTransactionFixer, then start a check_online worker whose reply
 * settles SUCCESS or FAILED. PCKeyProvider and PCTransactionFixer report back through the listener
 * methods, and each moves the state field on. A failure stores text in errors and shows an error
 * tooltip whose result leads to onDecline. State, errors and the transaction id are saved with the
 * two helpers' state and restored in the constructor.
 */
package com.valritix.mbcphone.elbetor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.account.DocumentActions;
import app.elbetor.ActionHandler;
import app.elbetor.BasePresenter;
import app.elbetor.ScreenBinder;
import app.elbetor.StatefulView;
import app.elbetor.messages.ApiError;
import app.elbetor.messages.KeyResultCallback;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.elbetor.keys.PCKeyProvider;
import com.valritix.mbcphone.elbetor.transactions.PCTransactionFixer;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.altatro.elbetor.sdk.KeyBase;
import com.altatro.elbetor.sdk.Transaction;

public abstract class PCOnlineConfirmBasePresenter implements BasePresenter, StatefulView,
        ActionHandler, PCKeyProvider.KeyProviderListener, PCTransactionFixer.Listener {

    private final PCKeyProvider keyProvider;
    private final PCTransactionFixer transactionFixer;
    protected BaseFragment fragment;
    protected ClientProfile profile;
    protected String keyId;
    /**
     * Written from the SDK, helper and worker callbacks as well as from proceed; volatile makes
     * each write visible to whichever thread reads it.
     */
    protected volatile BasePresenterState state;
    /**
     * Text for the error tooltip; a fresh presenter starts with an empty string, and it can become
     * null after the key provider fails with no message.
     */
    protected String errors;
    private String transactionId;
    protected String workerAction;
    protected int requestCode;
    protected Bundle bundle;

    public PCOnlineConfirmBasePresenter(BaseFragment fragment, ClientProfile profile, Bundle bundle) {
        this.fragment = fragment;
        this.profile = profile;
        // getArguments() must not be null here; a missing PC_KEY_ID leaves keyId null, and it is
        // passed as is to loadKey.
        this.keyId = fragment.getArguments().getString("PC_KEY_ID");
        requestCode = 124;
        keyProvider = new PCKeyProvider((AppCompatActivity) fragment.getActivity(), bundle);
        transactionFixer = new PCTransactionFixer(fragment, keyProvider, bundle);
        keyProvider.setListener(this);
        transactionFixer.setListener(this);
        // Both helpers are built from the same bundle first, then this class reads its own STATE,
        // Errors and PC_TRANSACTION_ID keys from it; saveState writes all of them back into one
        // bundle.
        restoreOwnState(bundle);
    }

    private void restoreOwnState(Bundle bundle) {
        state = (bundle != null) ? (BasePresenterState) bundle.getSerializable("STATE") : BasePresenterState.EMPTY;
        errors = (bundle != null && bundle.containsKey("Errors")) ? bundle.getString("Errors") : "";
        transactionId = (bundle != null && bundle.containsKey("PC_TRANSACTION_ID")) ? bundle.getString("PC_TRANSACTION_ID") : null;
    }

    private void onErrorDialogResult(Bundle data) {
        // Only a FAILED state declines; if the state moved on before the tooltip closed, closing
        // it does nothing.
        if (state == BasePresenterState.FAILED) {
            onDecline(data);
        }
    }

    private void loadKey() {
        showLoading();
        keyProvider.loadKey(keyId);
    }

    private void loadTransaction() {
        KeyBase key = keyProvider.getReadyKey();
        // Needs the provider's ready key, which onReady signals before START; the transaction id
        // comes from the start_online reply.
        MBSClient.getInstance().getElbeTor().getElbeTor()
                .getTransactionData(key, transactionId, new KeyResultCallback() {
                    @Override
                    public void onError(ApiError apiError) {
                        // alert about error
                        state = BasePresenterState.FAILED;
                        errors = fragment.getString(R.string.pctransaction_data_loading_error, transactionId, apiError.getMessage());
                        hideProgress();
                        showErrorDialog();
                    }

                    @Override
                    public void onInfo(Transaction transaction) {
                        state = BasePresenterState.CONFIRM;
                        transactionFixer.start(transaction, PCTransactionFixer.Resolution.CONFIRM);
                    }
                });
    }

    protected abstract void putRequestParams(String action);

    protected void showErrorDialog() {
        DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(),
                errors, this::onErrorDialogResult);
    }

    protected void showLoading() {
        DialogUtils.showDismissableConfirm((AppCompatActivity) fragment.getActivity(), true);
    }

    protected void startOnline() {
        setWorkerAction("start_online");
        fragment.getView().setTag(workerAction);
        fragment.getView().setTag(R.id.PresenterObjectTag, this);
        bundle = new Bundle();
        bundle.putString("PC_ACTION", "start_online");
        putRequestParams("start_online");
        MBSClient.getInstance().getForegroundState().startWorker(fragment, workerAction, profile, requestCode, bundle);
    }

    /* TransactionFixer events */
    @Override
    public void onFailure(String transactionId, long amount, String errors) {
        // This overload comes from PCTransactionFixer; the one-argument onFailure below comes from
        // PCKeyProvider.
        this.errors = errors;
        state = BasePresenterState.FAILED;
        hideProgress();
        showErrorDialog();
    }

    @Override
    public void onSuccess() {
        state = BasePresenterState.CHECK;
        checkOnline();
    }

    @Override
    public void draw() {
        switch (state) {
            case FAILED:
                hideProgress();
                showErrorDialog();
                break;
            default: {
                // LOAD_KEY is skipped here because loadKey shows the loading dialog itself when it
                // starts.
                if (state != BasePresenterState.LOAD_KEY) {
                    showLoading();
                }
            }
            break;
        }
    }

    @Override
    public void onRequestFailed(Bundle data) {
        // Unlike onComplete there is no state guard: a failure reply moves any state to FAILED and
        // shows its Errors text.
        state = BasePresenterState.FAILED;
        errors = data.getString("Errors");
        hideProgress();
        showErrorDialog();
    }

    /* KeyProvider events */
    @Override
    public void onFailure(String error) {
        errors = error;
        state = BasePresenterState.FAILED;
        hideProgress();
        // A null message skips the tooltip and calls onDecline(null) directly, so onDecline must
        // accept a null bundle.
        if (errors != null) {
            showErrorDialog();
        } else {
            onDecline(null);
        }
    }

    @Override
    public void onComplete(Bundle data) {
        // Replies outside START and CHECK are dropped, so a late worker reply cannot rewind a
        // finished or failed flow.
        if (state != BasePresenterState.START && state != BasePresenterState.CHECK) {
            return;
        }
        String action = data.getString("PC_ACTION");
        switch (action) {
            case "start_online":
                state = BasePresenterState.LOAD_TRANSACTION;
                // Kept in a field so saveState can store it and proceed can fetch the transaction
                // again after a restore.
                transactionId = data.getString("PC_TRANSACTION_ID");
                loadTransaction();
                break;
            case "check_online":
                boolean confirmed = data.getBoolean("ElbeTorConfirmed");
                // Only a true ElbeTorConfirmed leads to SUCCESS. A missing flag reads as false
                // and fails.
                state = confirmed ? BasePresenterState.SUCCESS : BasePresenterState.FAILED;
                if (confirmed) {
                    // confirmed action
                    onConfirm(data);
                } else {
                    // alert about error
                    errors = fragment.getString(R.string.pctransaction_confirm_failed);
                    hideProgress();
                    showErrorDialog();
                }
                break;
        }
    }

    @Override
    public void onReady() {
        state = BasePresenterState.START;
        startOnline();
    }

    @Override
    public void onDismiss() {
        // Dismissing the loading dialog does not end the flow; the presenter is passed to
        // ScreenBinder.attach instead.
        ScreenBinder.attach(this);
    }

    protected enum BasePresenterState {
        EMPTY,
        LOAD_KEY,
        ACCESS_KEY,
        START,
        LOAD_TRANSACTION,
        CONFIRM,
        CHECK,
        SUCCESS,
        FAILED
    }

    protected void setWorkerAction(String action) {
        workerAction = DocumentActions.withUniqueId("com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker." + action);
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putSerializable("STATE", state);
        outState.putString("Errors", errors);
        if (transactionId != null) {
            outState.putString("PC_TRANSACTION_ID", transactionId);
        }
        // The helpers add their own keys to the same bundle, and the constructor hands that bundle
        // back to each of them.
        keyProvider.saveState(outState);
        transactionFixer.saveState(outState);
    }

    protected void checkOnline() {
        setWorkerAction("check_online");
        fragment.getView().setTag(workerAction);
        fragment.getView().setTag(R.id.PresenterObjectTag, this);
        bundle = new Bundle();
        bundle.putString("PC_ACTION", "check_online");
        putRequestParams("check_online");
        MBSClient.getInstance().getForegroundState().startWorker(fragment, workerAction, profile, requestCode, bundle);
    }

    protected void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
    }

    /**
     * Only EMPTY and LOAD_TRANSACTION act: EMPTY begins with the key, and LOAD_TRANSACTION fetches
     * the transaction again by its saved id, for instance after a restore. Other states are left
     * to the callbacks.
     */
    protected void proceed() {
        switch (state) {
            case EMPTY: {
                state = BasePresenterState.LOAD_KEY;
                loadKey();
            }
            break;
            case LOAD_TRANSACTION: {
                showLoading();
                loadTransaction();
            }
            break;

        }
    }

}
