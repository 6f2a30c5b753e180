/*
 * Drives a host AppCompatActivity through a four-step flow for deciding a transaction: load a key
 * through PCKeyProvider, fetch the transaction by id when none was passed in, show its text with a
 * confirm/decline choice, then hand the choice to PCTransactionFixer. Progress is held in step and
 * FixState, and each finished stage calls onTransactionLoaded to advance step, update the screen
 * and run the next stage. Key-provider and fixer callbacks set the final state and show a dialog
 * whose closing may finish the host. The host passes saveState output back into the constructor
 * and calls checkFinish to start the flow or replay a finished outcome.
 */
package com.valritix.mbcphone.elbetor.transactions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.elbetor.messages.ApiError;
import app.elbetor.messages.KeyResultCallback;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;
import com.valritix.mbcphone.elbetor.keys.PCKeyProvider;
import com.valritix.mbcphone.elbetor.transactions.PCTransactionFixer.Resolution;
import com.valritix.mbcphone.siab.R;
import com.altatro.elbetor.sdk.ElbeTor;
import com.altatro.elbetor.sdk.KeyBase;
import com.altatro.elbetor.sdk.Transaction;

import java.util.ArrayList;
import java.util.List;

public class PCTransactionActivity implements ActionsDialog.ActionsDialogListener<PCTransactionActivity.ResolutionItem>, PCKeyProvider.KeyProviderListener, PCTransactionFixer.Listener {


    /**
     * Outcome of the whole flow as seen by this class; CONFIRMED, DECLINED and FAILED are terminal
     * and make finishIfDone close the host.
     */
    private enum FixState {
        EMPTY,
        IN_PROCESS,
        CONFIRMED,
        DECLINED,
        FAILED
    }

    /**
     * Pairs a resolution with its localized label for the actions dialog.
     */
    static class ResolutionItem {
        private final Resolution resolution;
        private final String label;

        ResolutionItem(Resolution resolution, String label) {
            this.resolution = resolution;
            this.label = label;
        }

        /**
         * Returns only the label, so anything that renders the item through toString shows the
         * localized text.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    private final AppCompatActivity activity;
    private final PCKeyProvider keyProvider;
    private final PCTransactionFixer fixer;
    /**
     * Written from SDK, key-provider and fixer callbacks and read by checkFinish and finishIfDone;
     * starts as EMPTY on a first launch.
     */
    private volatile FixState state;
    // 1 - key loading, 2 - transaction loading, 3 - resolution choice, 4 - transaction fix
    private int step;
    private Resolution resolution;
    private Transaction transaction;
    private String transactionId;
    private String shortCode;
    private long expiredTime;
    private String errors;
    private String keyId;
    private List<ResolutionItem> resolutionItems;


    /**
     * Wires the key provider first and then the fixer, both fed the same saved bundle, and
     * restores this class's fields last; the fixer registers itself as a lifecycle observer of the
     * host.
     */
    public PCTransactionActivity(AppCompatActivity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
        this.keyProvider = new PCKeyProvider(activity, savedInstanceState);
        this.keyProvider.setListener(this);
        // A key passed in the intent extras under PC_KEY is handed to the provider together with
        // the PC_KEY_PASSWORD extra; without extras or that key nothing is preset here.
        KeyBase keyBase = (activity.getIntent().getExtras() != null) ? (KeyBase) activity.getIntent().getExtras().getSerializable("PC_KEY") : null;
        if (keyBase != null) {
            this.keyProvider.setKey(keyBase, activity.getIntent().getExtras().getString("PC_KEY_PASSWORD"));
        }
        fixer = new PCTransactionFixer(activity, keyProvider, savedInstanceState);
        fixer.setListener(this);
        restoreState(savedInstanceState);
    }

    /**
     * Runs when a message dialog closes. Terminal states finish the host, with RESULT_OK only for
     * CONFIRMED or DECLINED, while FAILED finishes without setting a result here; EMPTY or
     * IN_PROCESS leaves the host open.
     */
    private void finishIfDone(@Nullable Bundle bundle) {
        if (state == FixState.FAILED || state == FixState.CONFIRMED || state == FixState.DECLINED) {
            if (state != FixState.FAILED) {
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
        }
    }

    /**
     * Step 1 asks the provider to load the key named by keyId; the provider answers through
     * onReady or onFailure(String).
     */
    private void continueWithKey() {
        hideProgress();
        keyProvider.loadKey(keyId);
    }

    /**
     * Moves step forward by one stage per call. From 1 it skips the fetch when a transaction is
     * already held: with a transaction from the intent 1 goes to 3, without one 1 goes to 2. Step
     * 4 has no successor, so a call there leaves step unchanged.
     */
    private void advanceStep() {
        Integer nextStep = null;

        switch (step) {
            case 1:
                if (transaction != null) {
                    nextStep = 3;

                } else {
                    nextStep = 2;
                }
                break;
            case 2:
                nextStep = 3;
                break;
            case 3:
                nextStep = 4;
                break;
        }

        if (nextStep != null) {
            step = nextStep;
        }
    }

    private void buildResolutionItems() {
        String confirmText = activity.getString(R.string.pctransaction_confirm);
        String declineText = activity.getString(R.string.pctransaction_decline);

        this.resolutionItems = new ArrayList<>();
        this.resolutionItems.add(new ResolutionItem(Resolution.CONFIRM, confirmText));
        this.resolutionItems.add(new ResolutionItem(Resolution.DECLINE, declineText));
    }

    private void showResolutionDialog() {
        ActionsDialog<ResolutionItem> dialog = new ActionsDialog<>(activity, resolutionItems);
        dialog.setListener(this);
        dialog.show();
    }

    /**
     * Any state other than CONFIRMED, FAILED included, gets the declined text, so callers use this
     * only for CONFIRMED or DECLINED.
     */
    private void showResultMessage() {
        String message = state == FixState.CONFIRMED ?
                activity.getString(R.string.pctransaction_confirmed) :
                activity.getString(R.string.pctransaction_declined);

        showMessage(message);
    }

    private void showErrorMessage() {
        showMessage(errors);
    }

    /**
     * Used when the fixer failed after a short code was computed: the dialog gets the failure text
     * for the chosen resolution, the short code, its expiry and the ready key's code timeout.
     * Closing it goes to onResultClosed, which sets RESULT_OK.
     */
    private void showOnlineFailure() {
        String message = resolution == Resolution.CONFIRM ? activity.getString(R.string.pctransaction_online_confirm_failed) :
                activity.getString(R.string.pctransaction_online_decline_failed);
        KeyBase keyBase = keyProvider.getReadyKey();

        Bundle bundle = new Bundle();
        bundle.putString("PC_ONLINE_CONFIRM_FAILED_TEXT", message);
        bundle.putString("PC_CONFIRMATION_CODE", shortCode);
        bundle.putString("Errors", errors);
        bundle.putLong("PC_CODE_EXPIRED_TIME", expiredTime);
        bundle.putInt("CODE_TIME", keyBase.getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_HMAC));

        DialogUtils.showPcOnlineConfirmFailedDialog(activity, bundle, (bnd) -> onResultClosed(bnd));
    }

    private void hideProgress() {
        DialogUtils.showDismissableConfirm(activity, true);
    }

    /**
     * Every message dialog routes its close to finishIfDone, so whether the host closes depends on
     * state at that moment.
     */
    private void showMessage(String message) {
        DialogUtils.showTooltipWithListener(activity, message, (bnd) -> finishIfDone(bnd));
    }

    /**
     * Step 2 fetches the transaction by transactionId with the ready key; on success the
     * transaction is stored and the flow advances to step 3.
     */
    private void loadTransaction() {
        KeyBase keyBase = keyProvider.getReadyKey();

        MBSClient.getInstance().getElbeTor().getElbeTor().getTransactionData(keyBase, transactionId, new KeyResultCallback() {
            @Override
            public void onError(ApiError apiError) {
                // In this callback onError is the error path and onInfo the success path.
                errors = activity.getString(R.string.pctransaction_data_loading_error, transactionId, apiError.getMessage());
                // With FAILED set, closing the message finishes the host.
                state = FixState.FAILED;
                showErrorMessage();
            }

            @Override
            public void onInfo(Transaction transaction) {
                PCTransactionActivity.this.transaction = transaction;
                onTransactionLoaded();
            }
        });
    }

    /**
     * Common continuation after each stage completes: advance the step, update the screen, then
     * run the new step.
     */
    private void onTransactionLoaded() {
        advanceStep();
        showStep();
        runStep();
    }

    /**
     * Step 3 runs nothing here; it waits for the user's choice to arrive in onSelect.
     */
    private void runStep() {
        switch (step) {
            case 1:
                continueWithKey();
                break;
            case 2:
                loadTransaction();
                break;
            case 4:
                fixer.start(transaction, resolution);
                break;
        }
    }

    /**
     * Steps 2 and 4 only call hideProgress, step 3 builds the resolution screen, and step 1 shows
     * nothing.
     */
    private void showStep() {
        switch (step) {
            case 2:
            case 4:
                hideProgress();
                break;
            case 3:
                showResolutionView();
                hideKeyboard();
                break;
        }
    }

    private void showResolutionView() {
        ViewGroup containerLayout = activity.findViewById(R.id.stepContainer);

        // Prevents adding the transaction text a second time when step 3 is shown again on the
        // same screen, for example from checkFinish.
        if (containerLayout.getChildCount() > 0) {
            return;
        }

        buildResolutionItems();

        @SuppressLint("InflateParams") TextView resolutionLayout = (TextView) activity.getLayoutInflater().inflate(R.layout.pctransaction_view_layout, null);
        resolutionLayout.setText(transaction.getTransactionText());

        ((TextView) activity.findViewById(R.id.appbar).findViewById(R.id.title)).setText(R.string.pctransaction_resolution);
        activity.findViewById(R.id.step_layout).setVisibility(View.VISIBLE);
        containerLayout.addView(resolutionLayout);
        // The actions button opens the confirm/decline dialog, whose choice lands in onSelect.
        activity.findViewById(R.id.actionsButton).setOnClickListener(view -> onActionsClicked(view));

    }

    private void hideKeyboard() {
        DialogUtils.dismissConfirmationDialog(activity);
    }

    /**
     * Each field prefers the saved bundle, then the intent extras, then a default, so a first
     * launch reads the intent and a recreation reads the saved values.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        state = savedInstanceState != null ? (FixState)savedInstanceState.getSerializable("STATE") : FixState.EMPTY;
        resolution = savedInstanceState != null ? (Resolution)savedInstanceState.getSerializable("PC_TRANSACTION_RESOLUTION") : null;
        // On a fresh start, an intent carrying PC_TRANSACTION begins at step 3 and anything else
        // at step 1.
        step = savedInstanceState != null && savedInstanceState.containsKey("PC_CONFIRM_TRANSACTION_STEP")
                ? savedInstanceState.getInt("PC_CONFIRM_TRANSACTION_STEP")
                : activity.getIntent().getExtras() != null && activity.getIntent().getExtras().containsKey("PC_TRANSACTION") ? 3 : 1;
        errors = (savedInstanceState != null) && savedInstanceState.containsKey("Errors") ? savedInstanceState.getString("Errors") : "";
        transaction = savedInstanceState != null && savedInstanceState.containsKey("PC_TRANSACTION")
                ? (Transaction)savedInstanceState.getSerializable("PC_TRANSACTION")
                : activity.getIntent().getExtras() == null ? null : (Transaction)activity.getIntent().getExtras().getSerializable("PC_TRANSACTION");
        transactionId = savedInstanceState != null && savedInstanceState.containsKey("PC_TRANSACTION_ID")
                ? savedInstanceState.getString(("PC_TRANSACTION_ID"))
                : activity.getIntent().getExtras() != null ? activity.getIntent().getExtras().getString("PC_TRANSACTION_ID") : null;
        shortCode = savedInstanceState != null && savedInstanceState.containsKey("PC_TRANSACTION_SHORT_CODE") ? savedInstanceState.getString("PC_TRANSACTION_SHORT_CODE") : null;
        expiredTime = savedInstanceState != null && savedInstanceState.containsKey("PC_CODE_EXPIRED_TIME") ? savedInstanceState.getLong("PC_CODE_EXPIRED_TIME") : 0;
        keyId = savedInstanceState != null && savedInstanceState.containsKey("PC_KEY_ID")
                ? savedInstanceState.getString("PC_KEY_ID")
                : activity.getIntent().getExtras() != null ? activity.getIntent().getExtras().getString("PC_KEY_ID") : null;
    }

    private void onActionsClicked(@Nullable View view) {
        showResolutionDialog();
    }

    /**
     * Closes the host with RESULT_OK whatever the state; only the online-failure dialog routes
     * here.
     */
    private void onResultClosed(@Nullable Bundle data) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Receives the user's choice at step 3; onTransactionLoaded then advances to step 4 and starts
     * the fixer with this resolution.
     */
    @Override
    public void onSelect(ResolutionItem item) {
        this.resolution = item.resolution;
        onTransactionLoaded();
    }

    /**
     * Optional values are written only when set, so restoreState's containsKey checks fall back to
     * the intent for absent ones. The fixer writes after this class using some of the same keys
     * (PC_TRANSACTION, PC_TRANSACTION_SHORT_CODE, PC_CODE_EXPIRED_TIME), so its values are the
     * ones left under them.
     */
    public void saveState(Bundle outState) {
        outState.putInt("PC_CONFIRM_TRANSACTION_STEP", step);
        outState.putSerializable("STATE", state);
        outState.putSerializable("PC_TRANSACTION_RESOLUTION", resolution);
        outState.putString("Errors", errors);

        if (transaction != null) {
            outState.putSerializable("PC_TRANSACTION", transaction);
        }

        if (transactionId != null) {
            outState.putString("PC_TRANSACTION_ID", transactionId);
        }

        if (shortCode != null) {
            outState.putString("PC_TRANSACTION_SHORT_CODE", shortCode);
        }

        if (expiredTime > 0) {
            outState.putLong("PC_CODE_EXPIRED_TIME", expiredTime);
        }

        if (keyId != null) {
            outState.putString("PC_KEY_ID", keyId);
        }

        keyProvider.saveState(outState);
        fixer.saveState(outState);
    }

    /**
     * keyId is taken from the transaction's payee, so step 1 loads the key whose id is that payee
     * value.
     */
    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
        this.keyId = transaction.getPayee();
    }

    /**
     * Fixer failure. A non-null shortCode means a code was computed before the failure, so the
     * online-failure dialog can show it; otherwise only the error text is shown.
     */
    @Override
    public void onFailure(String shortCode, long expiredTime, String errors) {
        this.shortCode = shortCode;
        this.expiredTime = expiredTime;
        this.errors = errors;

        state = FixState.FAILED;

        if (shortCode != null) {
            showOnlineFailure();

        } else {
            showErrorMessage();
        }
    }

    @Override
    public void onSuccess() {
        // Maps the fixer's success to CONFIRMED or DECLINED according to the resolution chosen in
        // onSelect.
        state = resolution == Resolution.CONFIRM ? FixState.CONFIRMED : FixState.DECLINED;
        showResultMessage();
    }

    /**
     * Key-provider failure. A null message finishes the host at once with no dialog; otherwise the
     * message is shown and, since state is FAILED, its close finishes the host.
     */
    @Override
    public void onFailure(String message) {
        this.errors = message;
        state = FixState.FAILED;

        if (errors != null) {
            showErrorMessage();

        } else {
            activity.finish();
        }
    }

    /**
     * Key is ready; from step 1 this advances to step 2 or 3.
     */
    @Override
    public void onReady() {
        onTransactionLoaded();
    }

    /**
     * On cancel the dialog helper is given this class as the actions-dialog listener, through a
     * raw-type cast.
     */
    @Override
    public void onCancel() {
        DialogHelper.attachListener((ActionsDialog.ActionsDialogListener) this);
    }

    /**
     * Starts or resumes the flow. Without a transaction or its id there is nothing to do. Terminal
     * states replay their message, EMPTY marks the run IN_PROCESS and runs the current step, and
     * IN_PROCESS only redraws the step, leaving an interrupted fixer to resume through its own
     * lifecycle handling.
     */
    public void checkFinish() {
        if (transaction == null && transactionId == null) {
            return;
        }

        switch (state) {
            case CONFIRMED:
            case DECLINED:
                showResultMessage();
                break;
            case FAILED:
                // The online-failure dialog is used only when the failure came from the fixer at
                // step 4 and a short code exists.
                if (step == 4 && shortCode != null) {
                    showOnlineFailure();

                } else {
                    showErrorMessage();
                }
                break;
            case EMPTY:
                state = FixState.IN_PROCESS;
                showStep();
                runStep();
                break;
            default:
                showStep();
                break;
        }
    }

}
