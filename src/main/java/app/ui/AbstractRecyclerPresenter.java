/*
 * Adds swipe handling to a list presenter: once the base view exists, the list adapter is wrapped
 * in a SwipeDeleteCallback and attached to the recycler through an ItemTouchHelper. Swipe is on
 * only when the current customer passes AccountUtils.isCurrentCustomerAllowed and pagingEnabled is
 * true. Both flags are read once in setupRecycler, so setPagingEnabled has effect only before
 * createView.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.account.AccountUtils;
import listeners.AttachmentActionListener;
import app.contract.DataReceiverHolder;
import app.ui2.SwipeDeleteCallback;

import com.valritix.mbcphone.adapters.SelectableListAdapter;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

public abstract class AbstractRecyclerPresenter extends BaseFragmentListPresenter implements AttachmentActionListener {

    protected SwipeDeleteCallback recyclerAdapter;

    protected boolean pagingEnabled = true;
    protected boolean pagingAvailable;

    public AbstractRecyclerPresenter(DataReceiverHolder holder, ClientProfile clientProfile) {
        super(holder, clientProfile);
        pagingAvailable = AccountUtils.isCurrentCustomerAllowed(clientProfile);
    }

    @Override
    public View createView() {
        View contentView = super.createView();
        setupRecycler();
        return contentView;
    }

    protected void setupRecycler() {
        // The cast requires the adapter built by the base class to be a SelectableListAdapter.
        recyclerAdapter = new SwipeDeleteCallback((SelectableListAdapter) adapter);
        recyclerAdapter.setSwipeEnabled(pagingAvailable && pagingEnabled);
        new ItemTouchHelper(recyclerAdapter).attachToRecyclerView(recyclerView);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
