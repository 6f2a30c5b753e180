/*
 * Drives the dialog steps of a widget action inside one activity. The current step is an
 * ActionDialog value that the presenter sets through showDialog and the alert callbacks. Each step
 * then chooses which dialog to draw and which background work to start: a PC key load, an
 * action-fix presenter or a location request. The activity lifecycle drives resuming. Local
 * broadcasts registered only while resumed bring in finished work and print-form closing. Most end
 * paths go through setLoading, which finishes the activity. State survives recreation through
 * saveUiState and the constructor's Bundle.
 */
package com.valritix.mbcphone.widget.action;

import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import app.util.DialogUtils;
import app.util.FileUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.PrintFormDialog;
import com.valritix.mbcphone.dialogs.bottomsheet.ListBottomSheet;
import com.valritix.mbcphone.elbetor.PCOfflineActionFixPresenter;
import com.valritix.mbcphone.elbetor.PCOnlineConfirmPresenter;
import com.valritix.mbcphone.elbetor.keys.PCKeyProvider;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.CryptoKeyInfo;
import com.valritix.mbcphone.toolset.location.GeolocationManager;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionDialog;

import java.io.File;
import java.util.ArrayList;

import app.work.PendingWorkResult;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.ActionCallback;
import listeners.ConfirmDialogResultListener;

public class ActionFormController implements ActionHandler, ConfirmDialogResultListener, ActionCallback, ListBottomSheet.ItemSelectionListener<CryptoKeyInfo>, ActionsDialog.ActionsDialogListener<String>, LifecycleEventObserver {

    private final AppCompatActivity activity;

    private final LocalBroadcastManager broadcastManager;
    private final ActionFlowManager pendingWorkSource;

    private final ActionPresenter presenter;
    private final GeolocationManager geolocationManager;

    /**
     * Current step. It is null when no step has been set or restored, and ON_RESUME then calls
     * presenter.goBack().
     */
    private ActionDialog uiState;

    /**
     * Arguments for the current step, read under keys such as ActionID, AuthType, PC_KEY_ID,
     * ServerControls, Title and Text.
     */
    private Bundle actionData;

    private PCKeyProvider pcKeyProvider;
    /**
     * Set by onItemSelected and cleared by onDismiss, so a dismissal that follows a key choice
     * does not finish the activity.
     */
    private CryptoKeyInfo cryptoKey;

    /**
     * Created only for the ACTION_FIX step, with a concrete type chosen by the AuthType in
     * actionData.
     */
    private ActionView actionFixPresenter;

    /**
     * True between ON_RESUME and ON_PAUSE. onDismiss only finishes the activity while this is set.
     */
    private boolean resumed;

    public ActionFormController(AppCompatActivity activity, Bundle state) {
        this.activity = activity;

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        pendingWorkSource = MBSClient.getInstance().getWidgetActions();

        presenter = new ActionPresenter(this);
        geolocationManager = new GeolocationManager(activity, GeolocationManager.LocationMode.SINGLE_REQUESTS);
        geolocationManager.setListener(presenter);

        // State is restored before the observer is added. If the activity is already resumed, the
        // lifecycle library replays ON_RESUME at once, and that handler reads uiState.
        restoreState(state);

        activity.getLifecycle().addObserver(this);
    }

    /**
     * uiState is written even when null. The helpers write into the same Bundle, so restoreState
     * later finds their saved fields beside UI_STATE.
     */
    public void saveUiState(Bundle state) {
        state.putSerializable("UI_STATE", uiState);

        if (actionData != null) {
            state.putBundle("ACTION_DATA", actionData);
        }

        if (pcKeyProvider != null) {
            pcKeyProvider.saveState(state);
        }

        if (actionFixPresenter != null) {
            actionFixPresenter.saveState(state);
        }
    }

    @Override
    public void showDocument(String title, String message, String buttonText, boolean isPayment) {
        // The step chosen here decides the later onAction result. A payment step finishes with
        // RESULT_OK, and any other step finishes without it.
        uiState = isPayment ? ActionDialog.SBP_PAYMENT_DONE_ALERT : ActionDialog.ACTION_FAILED_ALERT;

        // The new step is never GEOLOCATION or PROGRESS, so any open confirmation dialog is always
        // dismissed here.
        closeDialogIfNotBusy();

        DialogUtils.showActionDoneDialog(activity, title, message, buttonText, isPayment, this, null);
    }

    @Override
    public void hideProgress() {
        DialogUtils.dismissConfirmationDialog(activity);
    }

    @Override
    public void showError(String message, boolean isSuccess) {
        // For example, isSuccess true gives ACTION_DONE_ALERT, so closing the tooltip later
        // finishes with RESULT_OK.
        uiState = isSuccess ? ActionDialog.ACTION_DONE_ALERT : ActionDialog.ACTION_FAILED_ALERT;

        closeDialogIfNotBusy();

        DialogUtils.showTooltipWithListener(activity, message, this);
    }

    @Override
    public void showMessage(String message) {
        DialogUtils.showToast(activity, message);
        setLoading(false);
    }

    /**
     * Only the alert steps react. ACTION_DONE_ALERT and SBP_PAYMENT_DONE_ALERT finish with
     * RESULT_OK, the other three finish without it, and all remaining steps are ignored.
     */
    @Override
    public void onAction(Bundle params) {
        switch (uiState) {
            case ACTION_DONE_ALERT:
            case ACTION_FAILED_ALERT:
            case HARD_CONTROLS_ALERT:
            case SBP_PAM_ERROR_ALERT:
            case SBP_PAYMENT_DONE_ALERT:
                setLoading(uiState == ActionDialog.ACTION_DONE_ALERT || uiState == ActionDialog.SBP_PAYMENT_DONE_ALERT);
                break;
            default:
                break;
        }
    }

    @Override
    public void setLoading(boolean isDone) {
        presenter.setConfirmed(isDone);

        Keyboard.hideKeyboard(activity);

        if (isDone) {
            activity.setResult(Activity.RESULT_OK);
        }

        activity.finish();
    }

    @Override
    public void onCancel() {
        setLoading(false);
    }

    @Override
    public void printFile(File file) {
        // PRINT_FORM has no case in resumeCurrentState. The flow ends when printFormClosedReceiver
        // hears PrintFormClosed.
        uiState = ActionDialog.PRINT_FORM;

        Bundle arguments = new Bundle(1);
        arguments.putSerializable("DATA", file);

        PrintFormDialog dialog = new PrintFormDialog();
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "printForm");
    }

    @Override
    public void showDialog(ActionDialog state, Bundle data) {
        // Leaving the ACTION_FIX step hides the app bar and the content view that the fix
        // presenter used.
        if (uiState == ActionDialog.ACTION_FIX) {
            hideActionBarAndContent();
        }

        uiState = state;
        actionData = data;

        // The order matters. The new step is stored first, then its helpers are built, the old
        // dialog is closed, the new dialog is drawn and its work is started.
        Keyboard.hideKeyboard(activity);

        // Passing null builds fresh helpers with no saved state. showStateDialog and
        // submitPendingWork need them.
        restoreUiState(null);
        closeDialogIfNotBusy();

        showStateDialog();
        submitPendingWork();
    }

    private void hideActionBarAndContent() {
        activity.getSupportActionBar().hide();

        activity.findViewById(R.id.appbar).setVisibility(View.GONE);
        activity.findViewById(androidx.biometric.R.id.content).setVisibility(View.GONE);
    }

    private void closeDialogIfNotBusy() {
        // GEOLOCATION and PROGRESS keep the confirmation dialog that startActionOrFinish opened.
        if (uiState != ActionDialog.GEOLOCATION && uiState != ActionDialog.PROGRESS) {
            DialogUtils.dismissConfirmationDialog(activity);
        }
    }

    @Override
    public void shareFile(File file) {
        // When the user comes back from the chooser, ON_RESUME sees SHARE_FILE and finishes with
        // RESULT_OK.
        uiState = ActionDialog.SHARE_FILE;

        Intent share = FileUtils.createShareIntent(activity, file, true);
        share = Intent.createChooser(share, activity.getString(R.string.title_share_via));

        activity.startActivity(share);
    }

    @Override
    public void onConfirmDialogResult(Bundle params, boolean isPositive) {
        // A negative answer finishes without RESULT_OK. A positive one forwards a result, which is
        // null except for name input, where the typed Text is repackaged under Name.
        if (isPositive) {
            Bundle result = null;
            ActionPresenter presenter = this.presenter;

            if (uiState == ActionDialog.INPUT_NAME_DIALOG) {
                result = new Bundle();
                result.putString("Name", params.getString("Text"));
            }

            presenter.onDialogResult(result);
        } else {
            setLoading(false);
        }
    }

    @Override
    public void onDismiss() {
        // If onItemSelected ran before this dismissal, the flow continues. Any other dismissal
        // while resumed ends it. Clearing cryptoKey lets the next dismissal be judged on its own.
        if (resumed && cryptoKey == null) {
            setLoading(false);
        }

        cryptoKey = null;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        LocalBroadcastManager broadcastManager = this.broadcastManager;

        switch (event) {
            case ON_RESUME:
                resumed = true;

                // No step to return to, such as on a first start with no saved state, so the
                // presenter takes over.
                if (uiState == null) {
                    presenter.goBack();
                } else {
                    resumeCurrentState();
                }

                // Receivers are registered here and unregistered on ON_PAUSE, so each one is
                // registered only once at a time. Results that arrive while paused are collected
                // by resumeCurrentState.
                broadcastManager.registerReceiver(pendingWorkReceiver, new IntentFilter("PendingWorkResult"));
                broadcastManager.registerReceiver(printFormClosedReceiver, new IntentFilter("PrintFormClosed"));

                break;
            case ON_PAUSE:
                Keyboard.hideKeyboard(activity);

                resumed = false;

                broadcastManager.unregisterReceiver(pendingWorkReceiver);
                broadcastManager.unregisterReceiver(printFormClosedReceiver);

                break;
            case ON_STOP:
                Keyboard.hideKeyboard(activity);
                break;
        }
    }

    @Override
    public void onSelect(String format) {
        Bundle bundle = new Bundle(1);
        bundle.putString("Format", format);
        presenter.onDialogResult(bundle);
    }

    @Override
    public void onItemSelected(CryptoKeyInfo keyInfo) {
        cryptoKey = keyInfo;

        Bundle result = new Bundle(1);
        result.putParcelable("CRYPTO_PROFILE", keyInfo);

        presenter.onDialogResult(result);
    }

    /**
     * The bundle is ignored; the callback finishes without RESULT_OK.
     */
    private void onActionInProgressFinished(Bundle params) {
        setLoading(false);
    }

    private final BroadcastReceiver pendingWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            deliverPendingResult();
        }
    };

    private final BroadcastReceiver printFormClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setLoading(true);
        }
    };

    public boolean isWaitingForSmsCode() {
        // True only in the ACTION_FIX step with an SMS presenter that is currently asking for a
        // code.
        return uiState == ActionDialog.ACTION_FIX && actionFixPresenter instanceof SMSActionFixPresenter &&
                ((SMSActionFixPresenter) actionFixPresenter).isEnterCodeState();
    }

    /**
     * Redraws the current step without starting its work again. It does nothing before any step
     * exists.
     */
    public void refreshDialog() {
        if (uiState != null) {
            showStateDialog();
        }
    }

    public void submitSmsCode(String code) {
        // Codes that arrive when no SMS code is awaited are dropped.
        if (isWaitingForSmsCode()) {
            ((SMSActionFixPresenter) actionFixPresenter).setPushCode(code);
        }
    }

    private void restoreState(Bundle state) {
        // A null Bundle leaves both fields null. ON_RESUME then calls presenter.goBack() instead
        // of resuming a step.
        uiState = state != null ? (ActionDialog) state.getSerializable("UI_STATE") : null;
        actionData = state != null ? state.getBundle("ACTION_DATA") : null;

        if (uiState != null) {
            // The saved Bundle is passed on so the helpers can rebuild their own state from it.
            restoreUiState(state);
        }
    }

    /**
     * Only PC_KEY_ACCESS and ACTION_FIX own helpers. Other steps need nothing rebuilt, and state
     * is null when called from showDialog.
     */
    private void restoreUiState(Bundle state) {
        switch (uiState) {
            case PC_KEY_ACCESS:
                pcKeyProvider = new PCKeyProvider(activity, state);
                pcKeyProvider.setListener(presenter);
                break;
            case ACTION_FIX:
                createActionFixPresenter(state);

                // The fix presenter gets the current step's arguments and reports back to the same
                // presenter as the other helpers.
                actionFixPresenter.setArguments(actionData);
                actionFixPresenter.setListener(presenter);
                break;
        }
    }

    private void resumeCurrentState() {
        // Resuming restarts location for GEOLOCATION and collects any finished work for ACTION_FIX
        // and PROGRESS. SHARE_FILE ends the flow with RESULT_OK. Other steps do nothing.
        switch (uiState) {
            case GEOLOCATION:
                geolocationManager.start();
                break;
            case ACTION_FIX:
            case PROGRESS:
                deliverPendingResult();
                break;
            case SHARE_FILE:
                setLoading(true);
                break;
        }
    }

    private void startActionOrFinish() {
        // A missing actionData or ActionID falls through to the dismissable confirm.
        String actionId = actionData != null ? actionData.getString("ActionID") : null;

        // Simple actions show an "in process" text whose button finishes without RESULT_OK. Other
        // actions show a dismissable confirm that closeDialogIfNotBusy keeps open.
        if (actionId != null && PaymentFormatUtils.isSimpleAction(actionId)) {
            String message = activity.getString(R.string.action_in_process);

            //noinspection Convert2MethodRef
            DialogUtils.showConfirmDialogWithText(activity, null, message, true, bundle -> onActionInProgressFinished(bundle));
        } else {
            DialogUtils.showDismissableConfirm(activity, true);
        }
    }

    private void submitPendingWork() {
        // Starts the background work owned by the step: a key load by PC_KEY_ID, the fix presenter
        // or a location request. Alert and selection steps start nothing.
        switch (uiState) {
            case PC_KEY_ACCESS:
                String pcKeyId = actionData.getString("PC_KEY_ID");

                pcKeyProvider.loadKey(pcKeyId);
                break;
            case ACTION_FIX:
                actionFixPresenter.start();
                break;
            case GEOLOCATION:
                geolocationManager.start();
                break;
        }
    }

    private void deliverPendingResult() {
        // A null result means nothing has finished yet. Otherwise it goes to the fix presenter in
        // ACTION_FIX and to the main presenter in every other step.
        PendingWorkResult pendingResult = pendingWorkSource.consumePendingResult();

        if (pendingResult != null) {
            if (uiState == ActionDialog.ACTION_FIX) {
                actionFixPresenter.showResult(pendingResult);
            } else {
                presenter.onOperationResult(pendingResult);
            }
        }
    }

    private void createActionFixPresenter(Bundle state) {
        ConfirmationMethod confirmationType = (ConfirmationMethod) actionData.getSerializable("AuthType");

        // The presenter type follows AuthType: SMS, E_TOKEN, or PAY_CONTROL, which is split by the
        // client's online mode.
        switch (confirmationType) {
            case SMS:
                actionFixPresenter = new SMSActionFixPresenter(activity, state);
                break;
            case E_TOKEN:
                actionFixPresenter = new ETokenActionFixPresenter(activity, state);
                break;
            case PAY_CONTROL:
                if (MBSClient.getInstance().getElbeTor().isOnlineMode()) {
                    // With saved state a new key provider is rebuilt from it. Without saved state
                    // the current pcKeyProvider field is reused and given the presenter as its
                    // listener.
                    pcKeyProvider = state != null ? new PCKeyProvider(activity, state) : pcKeyProvider;
                    pcKeyProvider.setListener(presenter);

                    actionFixPresenter = new PCOnlineConfirmPresenter(activity, pcKeyProvider, state);
                } else {
                    actionFixPresenter = new PCOfflineActionFixPresenter(activity, state);
                }
                break;
        }
    }

    private Bundle buildServerControlsBundle() {
        // Only ServerControls is copied, into a one-entry Bundle, so the dialog sees none of the
        // other action arguments.
        String controls = actionData.getString("ServerControls");

        Bundle controlsMessageBundle = new Bundle(1);
        controlsMessageBundle.putString("ServerControls", controls);

        return controlsMessageBundle;
    }

    private void showStateDialog() {
        // Draws the dialog for the current step from actionData. PC_KEY_ACCESS draws nothing
        // because its work starts in submitPendingWork, and SBP_EDIT_PREVIEW finishes at once with
        // RESULT_OK.
        switch (uiState) {
            case PC_KEY_ACCESS:
                break;
            case ACTION_FIX:
                actionFixPresenter.draw();
                break;
            case GEOLOCATION:
            case PROGRESS:
                startActionOrFinish();
                break;
            case CONTROLS_CONFIRM:
                DialogUtils.showServerControlsDialog(activity, buildServerControlsBundle(), this);
                break;
            case HARD_CONTROLS_ALERT:
                DialogUtils.showHardControlsWarning(activity, actionData.getString("ServerControls"), this);
                break;
            case ACTION_DONE_ALERT:
            case ACTION_FAILED_ALERT:
                DialogUtils.showTooltipWithListener(activity, actionData.getString("Text"), this);
                break;
            case SELECT_SIGN_TYPE_DIALOG:
                String title = actionData.getString("Title");
                ArrayList<CryptoKeyInfo> profiles = actionData.getParcelableArrayList("Profiles");

                DialogUtils.showSignTypesDialog(activity, profiles, title, this);
                break;
            case SBP_PAM_ERROR_ALERT:
            case SBP_PAYMENT_DONE_ALERT:
                String messageTitle = actionData.getString("Title");
                String messageText = actionData.getString("Text");
                String buttonText = actionData.getString("labelButtonPositive");

                // The same dialog serves both steps. Only the payment-done step shows as a
                // success, and onAction later finishes it with RESULT_OK.
                boolean isSuccess = uiState == ActionDialog.SBP_PAYMENT_DONE_ALERT;

                DialogUtils.showActionDoneDialog(activity, messageTitle, messageText, buttonText, isSuccess, this, null);
                break;
            case SBP_PAM_CONFIRM:
                String pamMessage = actionData.getString("Text");
                String warningTitle = actionData.getString("Title");
                String dictButtonText = actionData.getString("labelButtonPositive");
                String theButtonText = actionData.getString("labelButtonNegative");
                ArrayList<com.valritix.mbcphone.structures.SimpleDictItem> dictionaryItems = actionData.getParcelableArrayList("DICTIONARY_ITEMS");

                DialogUtils.showActionWarningDialog(activity, warningTitle, pamMessage, dictButtonText, theButtonText, dictionaryItems, this, null);
                break;
            case SELECT_FORWARD_FORMAT_DIALOG:
                ArrayList<String> exportFormats = DocumentActions.getExportFormats();

                ActionsDialog dialog = new ActionsDialog<>(activity, exportFormats);
                dialog.setListener(this);
                dialog.show();
                break;
            case SELECT_FORWARD_FORMAT_SBP_DIALOG:
                ArrayList<String> printFormats = DocumentActions.getPrintFormats();

                ActionsDialog formatDialog = new ActionsDialog<>(activity, printFormats);
                formatDialog.setListener(this);
                formatDialog.show();
                break;
            case INPUT_NAME_DIALOG:
                // getInt returns 0 when MAX_LENGTH is absent, and that 0 is passed on as the
                // limit.
                int limit = actionData.getInt("MAX_LENGTH");

                DialogUtils.showInputTextDialogWithLimit(activity, actionData, this, limit);
                break;
            case SBP_EDIT_PREVIEW:
                setLoading(true);
                break;
        }
    }

}
