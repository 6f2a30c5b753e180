/*
 * Adjusts and runs the actions offered for a free-form document exchanged with the bank.
 * buildActionsList lets the base class fill the list, then removes entries by document type, meta
 * fields and card flags. doAction handles refresh, details, conversation and reply itself. It
 * guards the save and sign actions with a control check and an empty-title confirmation, and
 * passes the rest to the base class.
 */
package com.valritix.mbcphone.widget.forms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.activities.ConversationFormActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Conversation;
import com.valritix.mbcphone.structures.FreeDocumentFromBank;

import app.util.DialogUtils;

import app.callbacks.ControllerProvider;
import app.contract.DataReceiverHolder;

public class FreeDocumentActionsHandler extends DocumentActionsHandler {

    public FreeDocumentActionsHandler(DataReceiverHolder context, ClientProfile bankData) {
        super(context, bankData);
    }

    @Override
    protected void buildActionsList() {
        // The base list must be filled first, since every step below only removes actions from it.
        super.buildActionsList();
        if ("FreeDocToBank".equals(document.getTypeName())) {
            // For a document to the bank only one send variant is kept: a SignForMessageType of
            // "0" keeps sending without signature, and any other value, empty included, keeps
            // sign-and-send.
            if ("0".equals(document.getMetaField("SignForMessageType").getStringValue("")))
                actions.removeAction("SIGN_AND_SEND");
            else
                actions.removeAction("SEND_NO_SIGN");
        }
        if (MBSClient.getInstance().getForegroundState().getProfile().getCard().isCompleteEnabled())
            actions.removeAction("COMPLETE");

        // For a document from the bank, REPLY is removed when CanReply is anything but "1" (a null
        // value never matches) or when the card's reply flag is set.
        if ("FreeDocFromBank".equals(document.getTypeName())
                && ( !"1".equals(document.getMetaField("CanReply").getStringValue(null))
                || bankData.getCard().isReplyEnabled())
        ) {
            actions.removeAction("REPLY");
        }

        // CONVERSATION needs a ConversationID, and it is also removed under the same bank-document
        // and reply-flag condition as REPLY.
        if (
                TextUtils.isEmpty(document.getMetaField("ConversationID").getStringValue(null)) ||
                ("FreeDocFromBank".equals(document.getTypeName())
                 && bankData.getCard().isReplyEnabled())
        ) {
            actions.removeAction("CONVERSATION");
        }
    }

    @Override
    protected void doAction(final String actionID) {
        Intent intent = null;
        switch (actionID) {
            // The hosting activity must be a ControllerProvider whose controller is a
            // FreeDocumentViewFormController, and return skips the base handler.
            case "REFRESH":
                ((FreeDocumentViewFormController)((ControllerProvider)((Fragment) context).getActivity()).getController()).refreshDocument();
                return;
            case "VIEW_DETAILS":
                String note = document.getMetaField("NoteFromBank").getStringValue(null);
                // A missing or empty NoteFromBank is shown as the no-information text instead of
                // an empty tooltip.
                if (TextUtils.isEmpty(note))
                    note = ((Fragment) context).getString(R.string.no_information);

                Bundle args = new Bundle();
                args.putString("Title", ((Fragment) context).getString(R.string.DialogPaymentDetails));

                DialogUtils.showTooltipWithCallback((AppCompatActivity) ((Fragment) context).getActivity(), note, args, null);
                return;

            case "CONVERSATION":
                intent = new Intent(((Fragment) context).getActivity(), ConversationFormActivity.class);
                intent.putExtra("BankRecordID", document.getBankRecordId());
                intent.putExtra("DocumentType", document.getTypeName());
                ((Fragment) context).getActivity().startActivity(intent);
                return;

            case "REPLY":
                intent = new Intent(((Fragment) context).getActivity(), FreeDocumentFormActivity.class);
                intent.putExtra("ActionID", "REPLY");
                intent.putExtra("BankRecordID", document.getBankRecordId());
                intent.putExtra("DocumentType", document.getTypeName());
                // The reply form gets a Conversation built from this document, so the document
                // must be a FreeDocumentFromBank.
                intent.putExtra("Document", new Conversation((FreeDocumentFromBank)document));
                ((Fragment) context).getActivity().startActivity(intent);
                return;

            case "SAVE":
            case "SIGN":
            case "SEND_NO_SIGN":
            case "SIGN_AND_SEND":
                // If the control check fails, the action ends here with nothing done.
                if (checkControls()) {
                    if (TextUtils.isEmpty(document.getMetaField("Title").getStringValue(""))) {
                        String message = ((Fragment) context).getString("SAVE".equals(actionID) ? R.string.FreeDocConfirmEmptyTheme : R.string.FreeDocConfirmEmptyTheme1);
                        DialogUtils.showTextOnlyDialog(
                                (AppCompatActivity) ((Fragment) context).getActivity(),
                                message,
                                (bundle, resultOk) -> {
                                    // Calling the base action directly, not this doAction, keeps a
                                    // confirmed action from reaching the empty-title check and
                                    // dialog again; cancelling does nothing.
                                    if (resultOk)
                                        FreeDocumentActionsHandler.super.doAction(actionID);
                                });
                        return;
                    }
                    // With a title present, break falls through to the base handler.
                    break;
                }
                return;
        }
        super.doAction(actionID);
    }
}
