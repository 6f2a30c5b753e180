/*
 * Selection bar for payment orders: it registers as the PaymentOrderSelector's count listener, and
 * its counter button opens the action dialog with the fixed action name "PaymentOrder" and the
 * selector's ids and orders.
 */
package app.elbetor.actions;

import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;

import app.payment.PaymentOrderSelector;

public class PaymentOrderSelectionBar extends SelectionActionBar {

    private final ActionScenarioDialog dialog;

    public PaymentOrderSelectionBar(BaseFragment fragment,
                                    ViewGroup container,
                                    ViewGroup counterContainer,
                                    PaymentOrderSelector controller) {
        super(fragment, container, counterContainer);
        this.controller = controller;
        controller.setCountListener(this);
        dialog = new ActionScenarioDialog(fragment);
    }

    private void onCancelClicked(View view) {
        dialog.setPayload("PaymentOrder",
                ((PaymentOrderSelector) controller).getSelectedIds(),
                ((PaymentOrderSelector) controller).getSelectedOrders());
        dialog.show();
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        // This override runs from the base constructor, before the dialog field is set; the method
        // reference reads dialog only when the button is clicked.
        counterContainer.findViewById(R.id.button).setOnClickListener(this::onCancelClicked);
    }
}
