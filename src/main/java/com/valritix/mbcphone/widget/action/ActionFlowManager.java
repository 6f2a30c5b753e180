/*
 * Runs a document action scenario in a separate form activity and returns worker results to
 * whoever consumes them. Both ActivityResultContracts add a flag to the returned data, and
 * onActivityResult uses that flag to either prepare a form-closed broadcast or mark the scenario
 * finished. The manager is registered as a fragment lifecycle callback, so each resumed fragment
 * posts work to the main thread. That work broadcasts a pending form-closed intent, then finishes
 * any finished scenario. Separately, startAction starts a worker under a unique id. The matching
 * success or error result is stored, announced by broadcast and handed out once by
 * consumePendingResult.
 */
package com.valritix.mbcphone.widget.action;

import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.PushMessageUi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.work.PendingWorkResult;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.widget.action.model.ActionFilter;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import java.util.List;

import callbacks.ActivityStateHolder;

public class ActionFlowManager extends FragmentManager.FragmentLifecycleCallbacks implements ActivityResultCallback<ActivityResult> {

    private final MBSClient client;

    private final LocalBroadcastManager localBroadcastManager;

    private final Handler mainHandler;

    private final ActionFilter filter;

    private final ActionScenarioContract scenarioContract;

    private final DocumentFormContract intentContract;

    /**
     * Set when the scenario contract builds its launch intent, cleared in finishScenario or clear;
     * null means no scenario is running.
     */
    @Nullable
    private volatile ActionScenario scenario;

    /**
     * Unique id made in startAction; results that carry any other id, or arrive while this is
     * null, are ignored.
     */
    private String actionId;

    private int requestCode;

    /**
     * Latest worker result for actionId, kept until consumePendingResult takes it or resetState
     * drops it.
     */
    @Nullable
    private volatile PendingWorkResult pendingResult;

    /**
     * Built in onActivityResult when a document form returns, then broadcast and cleared by the
     * next handled activity.
     */
    @Nullable
    private Intent documentFormIntent;

    /**
     * Launches the given intent unchanged and tags its result with IS_DOCUMENT_FORM_FINISHED, so
     * onActivityResult can tell it apart from a scenario result.
     */
    private static class DocumentFormContract extends ActivityResultContract<Intent, ActivityResult> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Intent input) {
            return input;
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            // A form that returns no data still gets an empty intent, so the flag can always be
            // added.
            Intent result = intent != null ? new Intent(intent) : new Intent();
            result.putExtra("IS_DOCUMENT_FORM_FINISHED", true);
            return new ActivityResult(resultCode, result);
        }
    }

    /**
     * Not static because launching writes the outer scenario field.
     */
    private class ActionScenarioContract extends ActivityResultContract<ActionScenario, ActivityResult> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ActionScenario input) {
            // Launching stores the scenario and drops any earlier action's result. The intent
            // itself carries no extras; the scenario is reached through getScenario.
            scenario = input;
            resetState();
            Intent intent = new Intent();
            intent.setClass(context, ActionFormActivity.class);
            return intent;
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            Intent result = intent != null ? new Intent(intent) : new Intent();
            result.putExtra("IS_ACTION_SCENARIO_FINISHED", true);
            return new ActivityResult(resultCode, result);
        }
    }

    public ActionFlowManager(MBSClient client) {
        this.client = client;
        localBroadcastManager = LocalBroadcastManager.getInstance(client);
        filter = new ActionFilter();
        scenarioContract = new ActionScenarioContract();
        intentContract = new DocumentFormContract();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * An activity is handled only if it has not opted out through ActivityStateHolder, the client
     * is foreground ready, and it is not a push message screen.
     */
    private boolean canHandleActivity(Activity activity) {
        return !(activity instanceof ActivityStateHolder && ((ActivityStateHolder) activity).isExcludedFromActions())
                && client.isForegroundReady()
                && PushMessageUi.isNotPushScreen(activity);
    }

    private boolean isSingleDocumentEdit() {
        return scenario.getSelectionMode() == ActionScenario.SelectionMode.SINGLE_DOCUMENT &&
                scenario.getFormMode() == ActionScenario.FormMode.EDIT_FORM;
    }

    private boolean isSingleDocumentView() {
        // FreeDocToBank documents are excluded, so finishing such a scenario opens no preview.
        return scenario.getSelectionMode() == ActionScenario.SelectionMode.SINGLE_DOCUMENT &&
                scenario.getFormMode() == ActionScenario.FormMode.VIEW_FORM &&
                !"FreeDocToBank".equals(scenario.getDocumentType());
    }

    private void onActivityReady(Activity activity) {
        processActivity(activity);
    }

    private void sendPendingWorkResult() {
        localBroadcastManager.sendBroadcast(new Intent("PendingWorkResult"));
    }

    /**
     * Broadcasts ActionResult with the scenario. For a single-document view it then reopens the
     * preview. For a single-document edit whose current action comes after PUT, it instead sets
     * RESULT_OK on the activity. Nulling the scenario ensures it is finished only once.
     */
    private void finishScenario(AppCompatActivity activity) {
        Intent result = new Intent("ActionResult");
        result.putExtra("ACTION_SCENARIO", scenario);
        localBroadcastManager.sendBroadcast(result);
        if (isSingleDocumentView()) {
            openDocumentView(activity);
        } else if (isSingleDocumentEdit() && scenario.hasPendingAfter(ActionType.PUT)) {
            activity.setResult(Activity.RESULT_OK);
        }
        scenario = null;
    }

    private void resetState() {
        requestCode = 0;
        actionId = null;
        pendingResult = null;
    }

    private void processActivity(Activity activity) {
        if (!canHandleActivity(activity)) {
            return;
        }
        // A returned form is announced and its preview sheet removed before a finished scenario
        // may open a new one.
        if (documentFormIntent != null) {
            sendDocumentFormClosed();
            DialogUtils.removeFragment((AppCompatActivity) activity, PreviewBottomFragment.TAG);
        }
        if (scenario != null && scenario.isFinished()) {
            finishScenario((AppCompatActivity) activity);
        }
    }

    private void sendDocumentFormClosed() {
        // Cleared right after sending, so each form close is broadcast once.
        localBroadcastManager.sendBroadcast(documentFormIntent);
        documentFormIntent = null;
    }

    /**
     * If the form should close, the preview is only removed. Otherwise the sheet is reopened when
     * none is showing or when canApplyToScenario holds.
     */
    private void openDocumentView(AppCompatActivity activity) {
        if (DocumentActions.shouldCloseForm(scenario)) {
            DialogUtils.removeFragment(activity, PreviewBottomFragment.TAG);
        } else if (!DialogUtils.isDialogShowing(activity, PreviewBottomFragment.TAG) || DocumentActions.canApplyToScenario(scenario)) {
            Bundle args = new Bundle();
            args.putString("ActionID", "VIEW");
            // The scenario is expected to carry a document here.
            args.putString("BankRecordID", scenario.getDocument().getBankRecordId());
            args.putString("DocumentType", scenario.getDocumentType());
            // A PaymentOrder passes its payment type; a SystemFastPayQR rename opens the sheet in
            // QR code mode.
            if ("PaymentOrder".equals(scenario.getDocumentType())) {
                args.putInt("PaymentType", ((PaymentOrder) scenario.getDocument()).getPaymentType());
            } else if ("SystemFastPayQR".equals(scenario.getDocumentType()) && "RENAME".equals(scenario.getOperation())) {
                args.putBoolean("IS_QR_CODE_MODE", true);
            }
            FieldUtils.showFormBottomSheet(activity, args, scenario.getDocumentType());
        }
    }

    /**
     * True only if actionId was among the flags last given to updateSignAndSendTypes.
     */
    public boolean isSecondaryAllowed(String actionId) {
        return filter.containsFlag(actionId);
    }

    public boolean isPrimaryAllowed(String profileId) {
        return filter.containsProfile(profileId);
    }

    @Override
    public void onActivityResult(final ActivityResult result) {

        // Results without extras are ignored; the flag each contract added says which kind of
        // result this is.
        if (result.getData() != null && result.getData().getExtras() != null) {
            if (result.getData().getExtras().getBoolean("IS_DOCUMENT_FORM_FINISHED")) {
                documentFormIntent = new Intent("DocumentFormClosed");
                // Copies the form's extras and records whether it ended with RESULT_OK; the
                // broadcast waits for the next handled activity.
                documentFormIntent.putExtras(result.getData());
                documentFormIntent.putExtra("IS_OK", result.getResultCode() == Activity.RESULT_OK);
            }

            if (result.getData().getExtras().getBoolean("IS_ACTION_SCENARIO_FINISHED")) {
                // Only marks the scenario; finishScenario runs when processActivity next sees it.
                if (scenario != null && !scenario.isFinished()) {
                    scenario.setFinished(true);
                }
            }
        }
    }

    /**
     * Drops any earlier result, stores the request code and a unique form of actionId, and starts
     * a worker for the foreground profile. Params are added after IS_FROM_ACTION_MANAGER, so a
     * caller's value for that key replaces it.
     */
    public void startAction(int requestCode, String actionId, Bundle params) {
        resetState();
        this.requestCode = requestCode;
        // Later results are matched against this unique id, not the caller's actionId.
        this.actionId = DocumentActions.withUniqueId(actionId);
        final ClientProfile profile = client.getForegroundState().getClientProfile();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_ACTION_MANAGER", true);
        if (params != null) {
            bundle.putAll(params);
        }
        client.getForegroundState().startWorker(null, this.actionId, profile, this.requestCode, bundle);
    }

    public void updateSignAndSendTypes(List<String> allowedProfiles, List<String> allowedActions) {
        filter.setLists(allowedProfiles, allowedActions);
    }

    public void registerLifecycleCallbacks(FragmentActivity activity) {
        // Form and auth activities are skipped, so their fragments never trigger scenario
        // finishing. With false, only fragments of the activity's own manager are watched, not
        // nested ones.
        if (!(activity instanceof ActionFormActivity) && !(activity instanceof AuthActivity)) {
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, false);
        }
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        // The host activity is taken now and handled after the current main-thread work
        Activity activity = f.getActivity();
        mainHandler.post(() -> onActivityReady(activity));
    }

    public void setSuccessResult(@NonNull String actionId, Object data) {
        // Ignores results for other actions, and any result after state was reset.
        if (!actionId.equals(this.actionId)) {
            return;
        }
        // A success carries data and no error bundle.
        pendingResult = new PendingWorkResult(requestCode, true, data, null);
        sendPendingWorkResult();
    }

    public void setErrorResult(@NonNull String actionId, List<Errors> errors) {
        if (!actionId.equals(this.actionId)) {
            return;
        }

        final String errorCode = PaymentFormatUtils.joinErrorDescriptions(errors);
        final String error = PaymentFormatUtils.joinErrorMessages(errors);

        // If the crypto manager treats the error as an expired session, nothing is stored or
        // broadcast.
        if (client.getCryptoManager().checkSessionExpired(errorCode, error)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("ErrorCode", errorCode);
        bundle.putString("Errors", error);
        // An error carries no data, only the joined codes and messages.
        pendingResult = new PendingWorkResult(requestCode, false,null, bundle);
        sendPendingWorkResult();
    }

    /**
     * Also empties the filter, so every allow check returns false until updateSignAndSendTypes runs.
     */
    public void clear() {
        filter.clear();
        resetState();
        scenario = null;
        documentFormIntent = null;
    }

    @Nullable
    public ActionScenario getScenario() {
        return scenario;
    }

    public ActivityResultContract<ActionScenario, ActivityResult> getScenarioContract() {
        return scenarioContract;
    }

    public ActivityResultContract<Intent, ActivityResult> getIntentContract() {
        return intentContract;
    }

    /**
     * Returns a result only once: a non-null result resets state, so a second call returns null.
     * It also returns null when no action id is set.
     */
    public PendingWorkResult consumePendingResult() {
        PendingWorkResult result = null;
        if (actionId != null && pendingResult != null) {
            result = pendingResult;
            resetState();
        }
        return result;
    }
}
