/*
 * Selection bar whose counter button opens the action dialog for the payments picked in an
 * SbpPaymentSelector, with the selector's filter type as the action name. It also hides or shows
 * extra views when select-all is toggled.
 */
package app.elbetor.actions;

import android.view.View;
import android.view.ViewGroup;

import androidx.transition.TransitionManager;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;

import app.payment.SbpPaymentSelector;

public class MultiSelectionBar extends SelectionActionBar {

    private final View[] affectedViews;
    private final ActionScenarioDialog dialog;

    public MultiSelectionBar(BaseFragment fragment,
                             ViewGroup container,
                             ViewGroup counterContainer,
                             SbpPaymentSelector controller,
                             View... affectedViews) {
        super(fragment, container, counterContainer);
        // The controller is set only after super returns, so the base constructor runs without it;
        // this bar also becomes the selector's count listener.
        this.controller = controller;
        controller.setCountListener(this);
        dialog = new ActionScenarioDialog(fragment);
        this.affectedViews = affectedViews;
    }

    private void onCancelClicked(View view) {
        SbpPaymentSelector sbpController = (SbpPaymentSelector) controller;
        dialog.setPayload(sbpController.getFilterType(),
                sbpController.getSelectedIds(),
                sbpController.getSelectedOrders());
        dialog.show();
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        counterContainer.findViewById(R.id.button).setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void toggleSelectAll() {
        super.toggleSelectAll();
        // Java varargs give an empty array when no views are passed, so this check only matters
        // for an explicit null.
        if (affectedViews != null) {
            TransitionManager.beginDelayedTransition((ViewGroup) fragment.requireView());
            for (View view: affectedViews) {
                // A selected state hides the views and an unselected state shows them again,
                // animated on the fragment's root view.
                view.setVisibility(selected ? View.GONE : View.VISIBLE);
            }
        }
    }
}
