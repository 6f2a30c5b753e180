/*
 * Prunes the action list of an SBP transfer form after the base handler builds it, and sends the
 * two PAM-fetching actions through control checks. isMultiSignMode decides which of the paired
 * action variants survive. It looks at the session's binding for the document's customer record
 * and at the payer account's accept flag. Edit forms and view forms keep different action sets.
 * doAction checks the controls before launching the scenario for the PAM actions and hands every
 * other action to the base handler.
 */
package com.valritix.mbcphone.widget.forms;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.LimitMode;

import app.callbacks.ControllerProvider;
import app.contract.DataReceiverHolder;

/**
 * Реализует дополнительную логику взаимодействия
 * с действиями в форме СБП перевода с учётом режима мульти-подписи
 *
 */
public class SbpPaymentActionsHandler extends DocumentActionsHandler {
    public SbpPaymentActionsHandler(DataReceiverHolder context, ClientProfile sessionData) {
        super(context, sessionData);
    }

    /**
     * В какой ситуации может применяться мульти-подпись
     */
    private boolean isMultiSignMode() {
        // Returns true when the session binding is OTHER_CASES or when the payer account is
        // missing or has accept set; only a found account without accept gives false.
        String customerRecordId = document.getStringValue("CustomerBankRecordID");
        LimitMode mode = bankData.getSession().getBinding(customerRecordId);
        if (mode == LimitMode.OTHER_CASES) {
            return true;
        }
        // A null payer counts as multi-sign, so a document whose PayerAccount is not among the
        // customer's accounts gets the multi-sign action set.
        Account payer = bankData.findAccountOf(document.getStringValue("PayerAccount"), customerRecordId);
        return payer == null || payer.hasAccept();
    }

    @Override
    protected void buildActionsList() {
        super.buildActionsList();
        // Status 41 additionally drops REFUSE, while SIGN is removed whatever the status.
        if (document.getStatus() == 41) {
            actions.removeAction("REFUSE");
        }
        actions.removeAction("SIGN");
        if (isEditForm()) {
            // Single-sign edit: step two keeps SIGN_AND_SEND and drops SAVE_GET_PAM, step one does
            // the reverse, and SIGN_GET_PAM_SEND goes in both steps.
            if (!isMultiSignMode()) {
                // Step two is detected from the controller of the object that getActivity() returns. The
                // context must be a Fragment, or this cast throws ClassCastException.
                boolean isStepTwo = ((Fragment) context).getActivity() instanceof ControllerProvider
                        && ((ControllerProvider) ((Fragment) context).getActivity()).getController() instanceof SbpPaymentEditStepTwoFormController;
                actions.removeAction(isStepTwo
                        ? "SAVE_GET_PAM"
                        : "SIGN_AND_SEND");
                actions.removeAction("SIGN_GET_PAM_SEND");
            } else {
                // A multi-sign edit keeps only SIGN_GET_PAM_SEND of the three sign and PAM
                // actions.
                actions.removeAction("SAVE_GET_PAM");
                actions.removeAction("SIGN_AND_SEND");
            }
            // SAVE and REFUSE are never offered on an edit form.
            actions.removeAction("SAVE");
            actions.removeAction("REFUSE");
        } else {
            if (isMultiSignMode()) {
                actions.removeAction("SIGN_AND_SEND");
            } else {
                actions.removeAction("SIGN_GET_PAM_SEND");
                // With ReceiverPAM filled, the early return keeps SIGN_AND_SEND and SEND; with it
                // empty, both are removed, leaving no way to send without a PAM.
                if (!TextUtils.isEmpty(document.getStringValue("ReceiverPAM"))) {
                    // PAM получателя уже заполнен
                    return;
                }
                actions.removeAction("SIGN_AND_SEND");
                actions.removeAction("SEND");
            }
        }
    }

    @Override
    protected void doAction(String action) {
        switch (action) {
            case "SIGN_GET_PAM_SEND":
            case "SAVE_GET_PAM":
                // A failed control check ends the action with no scenario launched.
                if (!checkControls()) {
                    return;
                }
                launchActionScenario(action);
                break;
            default:
                super.doAction(action);
        }
    }
}
