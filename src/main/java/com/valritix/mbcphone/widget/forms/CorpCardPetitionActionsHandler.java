/*
 * Document actions handler that treats its document as an edit form when the document's type is
 * CorpCardLimitChange, or whenever the base handler already does.
 */
package com.valritix.mbcphone.widget.forms;

import com.valritix.mbcphone.structures.ClientProfile;

import app.contract.DataReceiverHolder;

public class CorpCardPetitionActionsHandler extends DocumentActionsHandler {

    public CorpCardPetitionActionsHandler(DataReceiverHolder dataReceiverHolder, ClientProfile bankData) {
        super(dataReceiverHolder, bankData);
    }

    @Override
    protected boolean isEditForm() {
        return document != null && "CorpCardLimitChange".equals(document.getTypeName()) || super.isEditForm();
    }
}
