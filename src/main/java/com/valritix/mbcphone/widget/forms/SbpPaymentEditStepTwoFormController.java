/*
 * Drives the second step of an SBP payment screen: it restores the payment from saved state or
 * fragment arguments, and for the SystemFastPayBack type also the linked operation. The
 * constructor registers the controller as a lifecycle observer, so each ON_START redraws the form
 * and subscribes to "ActionResult" broadcasts on the app event bus, and ON_STOP unsubscribes. The
 * actions button either opens a chooser or runs the single available action through the actions
 * handler. Results arrive through the broadcast and either finish the activity or copy returned
 * fields back into the payment.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.FieldUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.account.DocumentActions;
import app.model.DocAction;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.SbpPaymentDetailsFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpOperation;
import com.valritix.mbcphone.structures.SbpPayment;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import listeners.FieldsListener;

public class SbpPaymentEditStepTwoFormController implements
        IDocumentEditFormController, LifecycleEventObserver {

    private final BaseFragment context;

    private final SbpPayment sourceDocument;
    private final SbpOperation statementDoc;

    private final LocalBroadcastManager broadcastManager;

    private final SbpPaymentActionsHandler actionsHandler;

    /**
     * Active only between ON_START and ON_STOP, so results posted while the screen is stopped are
     * not handled here.
     */
    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActionScenario actionScenario =
                    intent.getExtras().getParcelable("ACTION_SCENARIO");
            catchActionResult(actionScenario);
        }
    };

    /**
     * Elapsed-realtime time of the last accepted tap on the actions button, used to drop repeat
     * taps within one second.
     */
    private long actionsLastClickTime = 0;

    public SbpPaymentEditStepTwoFormController(BaseFragment context,
                                               Bundle savedInstanceState) {
        this.context = context;

        broadcastManager = MBSClient.getInstance().getEventBus();

        ClientProfile bankData = MBSClient.getInstance()
                .getForegroundState()
                .getClientProfile();

        // Saved state takes priority over the arguments, so a recreated screen keeps the document
        // as it was last saved rather than the one it was opened with.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("Document")) {
            sourceDocument = savedInstanceState.getParcelable("Document");
        } else {
            sourceDocument = context.getArguments().getParcelable("Document");
        }
        // Neither source is guaranteed to hold the document, and the form cannot work without it,
        // so construction fails at once.
        if (sourceDocument == null) {
            throw new IllegalStateException("SbpPayment required for this fragment");
        }

        // Only the refund type needs the linked operation; it is required in that case and
        // otherwise left null, which showStatementDocDetails checks.
        if ("SystemFastPayBack".equals(sourceDocument.getTypeName())) {
            Bundle source = null;
            if (savedInstanceState != null && savedInstanceState.containsKey("StatementDoc")) {
                source = savedInstanceState;
            } else {
                source = context.getArguments();
            }
            this.statementDoc = source.getParcelable("StatementDoc");
            if (statementDoc == null) {
                throw new IllegalStateException("SbpOperation required for this fragment");
            }
        } else {
            this.statementDoc = null;
        }

        actionsHandler = new SbpPaymentActionsHandler(context, bankData);

        // Registered last because androidx replays the current lifecycle state to a new observer
        // right away, which may call drawForm before the constructor returns.
        context.getLifecycle().addObserver(this);
    }

    public boolean isBackPayment() {
        return "SystemFastPayBack".equals(sourceDocument.getTypeName());
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                drawForm();

                broadcastManager.registerReceiver(pendingActionResultListener,
                        new IntentFilter("ActionResult"));
                break;
            case ON_STOP:
                broadcastManager.unregisterReceiver(pendingActionResultListener);
                break;
            default:
                break;
        }
    }

    /*Обрабатываем результат выполнения действия*/
    private void catchActionResult(ActionScenario actionScenario) {
        // A result can arrive after the fragment is detached; with no activity there is nothing to
        // finish or update.
        if (context.getActivity() == null) {
            return;
        }

        // shouldCloseForm closes the screen. RESULT_OK is set only for a restartable scenario;
        // otherwise the activity finishes with its default result.
        if (DocumentActions.shouldCloseForm(actionScenario)) {
            if (actionScenario.isRestartable()) {
                context.getActivity().setResult(Activity.RESULT_OK);
            }
            context.getActivity().finish();
            return;
        }

        // A PUT result carries a bundle, stored under the action type's name, whose values are
        // written back into the source document.
        if (actionScenario.containsActionType(ActionType.PUT)) {

            Bundle documentToLocalFieldsBundle =
                    actionScenario.getExtras().getBundle(ActionType.PUT.toString());
            DocumentActions.restoreDocumentFields(
                    sourceDocument, documentToLocalFieldsBundle);
        }
    }

    @Override
    public void drawForm() {
        // Skipped while detached, because the view lookups below need a live activity.
        if (context.getActivity() == null) {
            return;
        }

        ((SbpPaymentDetailsFragment)context).showPaymentDetails(sourceDocument);

        Button actionsButton = context.getRootView().findViewById(R.id.actionsButton);

        actionsButton.setOnClickListener(v -> {
            // A tap less than 1000 ms after the last accepted one is dropped; for example, taps at
            // 5000 ms and 5600 ms run the action once.
            if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                return;
            }
            actionsLastClickTime = SystemClock.elapsedRealtime();
            Keyboard.clearFocusAndHideKeyboard(context.getActivity());
            onActionsButtonClick();
        });

        // The document is handed to the handler before setupActionsButton asks it for its action
        // list.
        actionsHandler.setDocument(sourceDocument);
        setupActionsButton(actionsButton);
    }

    public void showStatementDocDetails() {
        // The cast assumes an AppCompatActivity host; the sheet is shown only when the activity is
        // present and a linked operation was loaded.
        AppCompatActivity activity = (AppCompatActivity) context.getActivity();
        if (activity != null && statementDoc != null) {
            FieldUtils.showSbpOperationSheet(activity, statementDoc);
        }
    }

    @Override
    public void requestDocumentNumber() { }

    @Override
    public FieldsListener getFieldsListener() {
        return null;
    }

    @Override
    public void saveState(Bundle outState) {
        // Only the payment is saved, so on recreation the linked operation is read from the
        // fragment arguments again.
        outState.putParcelable("Document", sourceDocument);
    }

    @Override
    public void onRequestDocumentNumberDone(String uid) { }

    @Override
    public void onRequestDocumentNumberFailed() { }

    @Override
    public void onLoadDocumentDone(BaseDocument document) { }

    @Override
    public void onLoadDocumentFailed(Bundle status) { }

    /**
     * With several actions a chooser dialog is shown; with one action it runs directly, without
     * asking.
     */
    private void onActionsButtonClick() {
        List<DocAction> actions = actionsHandler.getActionsList();
        if (actions.size() > 1) {
            actionsHandler.showActionsChooseDialog();
            return;
        }
        actionsHandler.doAction(actions.get(0).getAction());
    }

    /**
     * The button is enabled only when at least one action exists, and its text is replaced only
     * when there is exactly one; otherwise it keeps its layout text.
     */
    private void setupActionsButton(Button actionsButton) {
        if (actionsButton == null) {
            return;
        }

        List<DocAction> actions = actionsHandler.getActionsList();
        actionsButton.setEnabled(actions.size() > 0);
        if (actions.size() == 1) {
            actionsButton.setText(actions.get(0).toString());
        }
    }
}
