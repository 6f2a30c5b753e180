/*
 * Builds the list of actions offered for one document on a form fragment and carries out the one
 * the user picks. An action either launches an action scenario, opens another form activity, or
 * shows a dialog. The fragment's "ActionID" argument is read once at construction and decides both
 * which actions are listed and whether the document counts as new. setDocument must be called
 * before the list or the chooser dialog is used, because it stores the document and builds the
 * list from its structure name and status. Both activity-result launchers are registered in the
 * constructor and hand their results to the shared ActionFlowManager from MBSClient.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import app.model.DocAction;
import app.model.DocActionList;
import app.util.DialogUtils;
import app.util.FieldUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.activities.CancellationRequestFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BasePayDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.widget.action.ActionFlowManager;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import java.util.List;

import app.contract.DataReceiverHolder;
import app.callbacks.ControllerProvider;
import listeners.FieldEventListener;
import listeners.FieldsListener;

public class DocumentActionsHandler {

    /**
     * Cast to Fragment everywhere below, so the holder passed in must be a Fragment.
     */
    protected DataReceiverHolder context;
    /**
     * The fragment's "ActionID" argument, or null if it is absent; null counts as neither a new
     * document nor a view form.
     */
    protected String formActionId;
    protected ActivityResultLauncher<Intent> documentFormLauncher;
    protected ActivityResultLauncher<ActionScenario> scenarioLauncher;
    protected BaseDocument document;
    /**
     * Null until setDocument runs, and it can stay null if FieldUtils finds no statements;
     * getActionsList and isActionsListNotEmpty allow for that.
     */
    protected DocActionList actions;
    protected ClientProfile bankData;

    public DocumentActionsHandler(final DataReceiverHolder context, final ClientProfile bankData) {
        this.context = context;
        this.bankData = bankData;
        // Launchers are registered here, during the fragment's initialisation, because AndroidX
        // requires registerForActivityResult to run before the fragment is created rather than
        // when an action is chosen.
        formActionId = ((Fragment) context).getArguments().getString("ActionID");
        initLaunchers();
    }

    private void initLaunchers() {
        // Both launchers use one ActionFlowManager as contract provider and result callback, so
        // results from form activities and from scenarios reach the same handler.
        final ActionFlowManager actionFlowManager = MBSClient.getInstance().getWidgetActions();
        documentFormLauncher = ((Fragment) context).registerForActivityResult(actionFlowManager.getIntentContract(), actionFlowManager);
        scenarioLauncher = ((Fragment) context).registerForActivityResult(actionFlowManager.getScenarioContract(), actionFlowManager);
    }

    public void setDocument(final BaseDocument document) {
        this.document = document;
        // The list is rebuilt on every call, so replacing the document also refreshes its actions.
        buildActionsList();
    }

    protected void buildActionsList() {
        // VIEW and SAVE_AND_FORWARD forms fetch statements without access-mode filtering; every
        // other action id, including null, applies it.
        final boolean applyAccessMode = !"VIEW".equals(formActionId) && !"SAVE_AND_FORWARD".equals(formActionId);
        actions = FieldUtils.fetchStatements(document.getStructureName(), document.getStatus(), applyAccessMode);
        final boolean newDocument = isNewDocument();
        // A document still being created cannot be added, refused or forwarded yet, so those three
        // are dropped; the null check covers a status with no statements.
        if (newDocument && actions != null) {
            actions.removeAction("ADD");
            actions.removeAction("REFUSE");
            actions.removeAction("DOCUMENT_FORWARD");
        }
        // Existing documents are narrowed by DocumentActions.filterActions instead.
        if (!newDocument) {
            DocumentActions.filterActions(actions);
        }
    }

    /**
     * Check the controls if we are on the EditForm
     *
     * @return true if validation passed
     */
    protected boolean checkControls() {
        // Looks up the hosting activity's controller and, when it is an edit-form controller, its
        // fields listener.
        final boolean isEditForm = isEditForm();
        IDocumentFormController documentFormController = null;
        if (((Fragment) context).getActivity() instanceof ControllerProvider) {
            documentFormController = ((ControllerProvider) ((Fragment) context).getActivity()).getController();
        }
        FieldsListener fieldsListener = null;
        if (documentFormController instanceof IDocumentEditFormController) {
            fieldsListener = ((IDocumentEditFormController) documentFormController).getFieldsListener();
        }
        // Validation only blocks when all three hold: this is an edit form, its listener is a
        // FieldEventListener, and that listener's checkControls fails; a view form or any other
        // listener type passes.
        return !isEditForm || !(fieldsListener instanceof FieldEventListener) || ((FieldEventListener) fieldsListener).checkControls();
    }

    /**
     * Six action ids mark a document as not yet saved; for example "REPEAT_PAYMENT" is new, while
     * "EDIT" is not.
     */
    protected boolean isNewDocument() {
        return "NEW".equals(formActionId) || "NEW_FROM_TEMPLATE".equals(formActionId)
                || "ADD".equals(formActionId) || "REPEAT_PAYMENT".equals(formActionId)
                || "BACK_PAYMENT".equals(formActionId) || "NEW_FROM_PHOTO".equals(formActionId);
    }

    /**
     * True only when the host activity is a ControllerProvider whose controller is an
     * IDocumentEditFormController; the same test picks the scenario's form mode.
     */
    protected boolean isEditForm() {
        return ((Fragment) context).getActivity() instanceof ControllerProvider
                && ((ControllerProvider) ((Fragment) context).getActivity()).getController() instanceof IDocumentEditFormController;
    }

    /**
     * Returns null rather than an empty list when no statements were found.
     */
    public List<DocAction> getActionsList() {
        return actions != null ? actions.getActions() : null;
    }

    public boolean isActionsListNotEmpty() {
        return actions != null && actions.getActions().size() > 0;
    }

    private void onActionSelected(final DocAction selectedAction) {
        doAction(selectedAction.getAction());
    }

    protected void launchActionScenario(String actionName) {
        // The scenario is told whether it started from an edit form or a view form.
        final ActionScenario.FormMode displayMode = isEditForm() ? ActionScenario.FormMode.EDIT_FORM : ActionScenario.FormMode.VIEW_FORM;
        scenarioLauncher.launch(DocumentActions.createDocumentScenario(document, displayMode, actionName));
    }

    /**
     * Показать диалог выбора действий над документом
     */
    public void showActionsChooseDialog() {
        // Needs setDocument to have produced a non-null action list first; isActionsListNotEmpty
        // can be checked before calling.
        ActionsDialog<DocAction> actionsDialog = new ActionsDialog<>(((Fragment) context).getActivity(), actions.getActions());
        // A pick goes through onActionSelected to doAction, using the action's name.
        actionsDialog.setListener(selectedAction -> onActionSelected(selectedAction));
        actionsDialog.show();
    }

    protected void doAction(String actionName) {
        // Action names not listed here are ignored.
        switch (actionName) {
            // These four run field validation first and stop without launching anything if it
            // fails.
            case "SEND_NO_SIGN":
            case "SAVE":
            case "SIGN":
            case "SIGN_AND_SEND":
                if (!checkControls()) {
                    return;
                }
                // validated actions continue to the scenario launch below
            case "SEND":
            // These launch the scenario directly, without validation.
            case "DOCUMENT_FORWARD":
            case "PRINT_FORM":
            case "COMPLETE":
            case "VERIFY_SIGN":
            case "SAVE_TO_TEMPLATE":
            case "CONFIRM":
            case "REMOVE_SIGN":
            case "ACCEPT":
                launchActionScenario(actionName);
                break;
            // Revoking opens a new cancellation request form that carries the current document in
            // its extras; its result comes back through documentFormLauncher.
            case "REVOKE": {
                final Intent revocationIntent = new Intent();
                revocationIntent.setClass(((Fragment) context).getActivity(), CancellationRequestFormActivity.class);
                revocationIntent.putExtra("ActionID", "NEW");
                revocationIntent.putExtra("CancelDocument", document);
                documentFormLauncher.launch(revocationIntent);
            }
            break;
            case "VIEW_DETAILS":
                // Only valid when the document is a BasePayDocument; shows the bank's note, or the
                // no-information string when the note is null or empty.
                final String cancelReason = !TextUtils.isEmpty(((BasePayDocument) document).getNoteFromBank())
                        ? ((BasePayDocument) document).getNoteFromBank() : ((Fragment) context).getContext().getString(R.string.no_information);
                final Bundle params = new Bundle();
                params.putString("Title", ((Fragment) context).getContext().getString(R.string.DialogPaymentDetails));
                DialogUtils.showTooltipWithCallback((AppCompatActivity) ((Fragment) context).getActivity(), cancelReason, params, null);
                break;
            // Refusing first asks for confirmation with the delete-document text, and the scenario
            // is launched only if the user confirms.
            case "REFUSE": {
                final AppCompatActivity activityContext = (AppCompatActivity) ((Fragment) context).getActivity();
                final Bundle bundle = new Bundle();
                bundle.putString("Text", activityContext.getString(R.string.DialogConfirmDeleteDocument));
                DialogUtils.showBundleDialog(activityContext, bundle,  (b, isConfirmed) -> {
                    if (isConfirmed) {
                        launchActionScenario(actionName);
                    }
                });
            }
            break;
            // Adding and editing reopen the document in the form activity that DocumentActions
            // maps to its type name, passing the action id, bank record id and type.
            case "ADD":
            case "EDIT": {
                final Intent editIntent = new Intent();
                editIntent.setClass(((Fragment) context).getActivity(), DocumentActions.getActivityClass(document.getTypeName()));
                editIntent.putExtra("ActionID", actionName);
                editIntent.putExtra("BankRecordID", document.getBankRecordId());
                // Only payment orders also pass their payment type, read after a cast to
                // PaymentOrder.
                if ("PaymentOrder".equals(document.getStructureName())) {
                    editIntent.putExtra("PaymentType", ((PaymentOrder) document).getPaymentType());
                }
                editIntent.putExtra("DocumentType", document.getTypeName());
                documentFormLauncher.launch(editIntent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Simple actions, as judged by PaymentFormatUtils.isSimpleAction, get a waiting dialog whose
     * callback clears the fragment view's tag and dismisses progress; all other actions get a
     * dismissable confirm dialog.
     */
    protected void showProgress(String actionName) {
        if (PaymentFormatUtils.isSimpleAction(actionName)) {
            final AppCompatActivity activity = (AppCompatActivity) ((Fragment) context).getActivity();
            final String waitText = ((Fragment) context).getString(R.string.action_in_process);
            DialogUtils.showConfirmDialogWithText(activity, null, waitText, true, b -> {
                ((Fragment) context).getView().setTag(null);
                hideProgress();
            });
        } else {
            DialogUtils.showDismissableConfirm((AppCompatActivity) ((Fragment) context).getActivity(), true);
        }
    }

    /**
     * Dismisses the host activity's confirmation dialog through DialogUtils.
     */
    protected void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) ((Fragment) context).getActivity());
    }
}
