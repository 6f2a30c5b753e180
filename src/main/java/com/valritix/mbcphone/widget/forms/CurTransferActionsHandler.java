/*
 * Extends the base document action list with a REVOKE action, which is added only when the
 * client's card is not blocked and the current customer does not have the cancellation-request
 * feature enabled.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.model.DocAction;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;

import app.contract.DataReceiverHolder;

public class CurTransferActionsHandler extends DocumentActionsHandler {

    public CurTransferActionsHandler(DataReceiverHolder context, ClientProfile bankData) {
        super(context, bankData);
    }

    @Override
    protected void buildActionsList() {
        super.buildActionsList();
        if (!bankData.getCard().isBlocked()) {
            String customerId = AccountUtils.getCurrentCustomerId();
            Customer currentCustomer = bankData.getCustomer(customerId);
            // A customer that cannot be found counts as having the feature off, so REVOKE is still
            // added.
            boolean isCancellationServiceEnabled = (currentCustomer != null) && currentCustomer
                    .getServiceSettings()
                    .isEnabled(FeatureSettings.Feature.CANCELLATION_REQUEST);
            if (!isCancellationServiceEnabled) {
                actions.addAction(new DocAction("REVOKE"));
            }
        }
    }
}
