/*
 * Base for selection bars: it finds the cancel, select-all and clear buttons in the container,
 * binds their clicks, and follows a SelectionController through the count callback. A count above
 * zero shows the counter and swaps the cancel button for the clear button, and zero reverses that.
 * Subclasses set the controller after this constructor returns, so every controller use here
 * checks for null.
 */
package app.elbetor.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;

import app.payment.SelectionController;

import com.valritix.mbcphone.siab.R;

public abstract class SelectionActionBar implements SelectionController.CountListener {

    protected ViewGroup counterContainer;
    protected ViewGroup container;

    protected TextView cancelButton;

    protected TextView selectAllButton;

    protected TextView clearButton;
    protected Fragment fragment;

    protected SelectionController controller;

    protected SelectionListener listener;
    /**
     * Select-all state flipped by toggleSelectAll and pushed to the controller as its pending
     * selection.
     */
    protected boolean selected = false;

    public interface SelectionListener {
        void onSelectionChanged(boolean allSelected);
    }

    private void onCancelClicked(View view) {
        toggleSelectAll();
        if (listener != null)
            listener.onSelectionChanged(selected);
    }

    private void onSelectAllClicked(View view) {
        if (controller != null) controller.activate();
    }

    private void onClearClicked(View view) {
        if (controller != null) controller.deactivate();
        // Hides the clear button at once instead of waiting for a count callback.
        hideClearButton();
    }

    public SelectionActionBar(Fragment fragment,
                              ViewGroup container,
                              ViewGroup counterContainer) {
        this.fragment = fragment;
        this.container = container;
        cancelButton = container.findViewById(R.id.btn_cancel);
        clearButton = container.findViewById(R.id.btn_clear_selection);
        selectAllButton = container.findViewById(R.id.btn_select_all);
        // counterContainer must be set before bindClickListeners, because subclass overrides look
        // up their button in it.
        this.counterContainer = counterContainer;
        bindClickListeners();
    }

    private void hideClearButton() {
        // Acts only on a real change, so repeated zero counts start no transition.
        if (clearButton.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(container);
            clearButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    private void showClearButton() {
        if (clearButton.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition(container);
            cancelButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCountChanged(int count) {
        ((TextView) counterContainer.findViewById(R.id.counter)).setText(String.valueOf(count));
        // INVISIBLE keeps the counter's space in the layout. For example, count 3 shows "3" and
        // the clear button, and count 0 hides the counter and brings the cancel button back.
        counterContainer.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        if (count > 0)
            showClearButton();
        else
            hideClearButton();
    }

    public boolean isSelectionEnabled() {
        // False until a subclass has set the controller.
        return controller != null && controller.isSelectable();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    protected void bindClickListeners() {
        cancelButton.setOnClickListener(this::onCancelClicked);
        selectAllButton.setOnClickListener(this::onSelectAllClicked);
        clearButton.setOnClickListener(this::onClearClicked);
    }

    public void toggleSelectAll() {
        selected = !selected;
        if (controller != null)
            controller.setPendingSelection(selected);
        if (listener != null)
            listener.onSelectionChanged(selected);
    }
}
