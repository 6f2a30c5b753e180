/*
 * Shows a list of fast-payment operations for the current customer and opens a detail sheet when
 * one is tapped. setFilter stores the criteria, passes them to the adapter and schedules a reload.
 * startLoading and buildPageArgs turn the criteria into a tag and request arguments, and
 * onPageLoaded removes a repeated leading group before the page reaches the base class. A tap
 * either opens the sheet at once or first fetches the operation's group through worker 161; the
 * reply comes back in onRequestDone, which then opens the sheet with a parent operation. The
 * filter field is shared by all of these paths.
 */
package com.valritix.mbcphone.widget.presenter;

import app.account.AccountUtils;
import app.account.PaymentFormatUtils;
import app.criteria.NumberedCriteria;
import app.model.AmountGroup;
import app.operations.SbpOperationPresenter;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.adapters.SbpOperationsListRVAdapter;
import com.valritix.mbcphone.adapters.viewholders.SbpOperationViewHolder;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpOperation;
import com.valritix.mbcphone.view.DividerDecoration;

import java.util.List;

import app.contract.DataReceiverHolder;

/**
 * Предназначен для отображения списка Операций
 */
public class SbpOperationsListPresenter extends BaseFragmentListPresenter {
    /**
     * Criteria behind every request. It is null until setFilter runs, and startLoading,
     * loadOperationDetails and buildPageArgs dereference it, so calling any of them first throws
     * NullPointerException.
     */
    private NumberedCriteria filter;
    private TextView emptyView;
    /**
     * The operation last tapped, kept so that onRequestDone can show it once its parent arrives.
     */
    private SbpOperation selectedOperation;

    public SbpOperationsListPresenter(DataReceiverHolder intf, ClientProfile clientInfo) {
        super(intf, clientInfo);
        // onRequestDone checks this same id in WORKER_DATA_TYPE to recognise a detail reply.
        workerId = 161;
    }

    /**
     * A value for which AccountUtils.isNoAccountId holds widens to every RUR account id in the
     * current customer's group. Any other value becomes a one-element array, so 42 gives {42}.
     */
    private int[] resolveAccountIds(int accountId) {
        return AccountUtils.isNoAccountId(accountId) ?
                customerInfo.getGroup(AccountUtils.getCurrentCustomerId()).getIdsForCurrency("RUR")
                : new int[]{accountId};
    }


    private void onItemClicked(View view, int position) {
        // Items that are not SbpOperation, such as group rows, are ignored.
        Object operation = adapter.getItem(position);
        if (operation instanceof SbpOperation) {
            selectedOperation = (SbpOperation) operation;
            // A fetch is made only when the operation time is non-empty and the chat id is exactly
            // "3". Otherwise the sheet opens at once with no parent.
            if (!TextUtils.isEmpty(selectedOperation.getOperationTime()) &&
                    "3".equals(selectedOperation.getChatId()))
                loadOperationDetails(selectedOperation.getOperationTime());
            else showOperationsDialog(selectedOperation, null);
        }
    }

    private void loadOperationDetails(String operationTime) {
        // Builds the same tag that startLoading uses for the current filter.
        layoutTag = "com.valritix.mbcphone.threads.worker.SbpOperationsListDataWorker." + filter.fingerprint();
        final Bundle requestArgs = new Bundle();
        requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        // The operation time is sent as OperationID, and onRequestDone reads it back to take the
        // detail path.
        requestArgs.putString("OperationID", operationTime);

        requestArgs.putIntArray("AccountsIds", resolveAccountIds(filter.getOffset()));

        swipeRefresh.setTag(layoutTag);
        swipeRefresh.setTag(R.id.PresenterObjectTag, this);
        // onRequestDone clears the spinner and the LOADING state on both of its branches.
        swipeRefresh.setRefreshing(true);
        setLoadState(ListState.LOADING);
        MBSClient.getInstance().getForegroundState().
                startWorker(fragment, layoutTag, customerInfo, workerId, requestArgs);
    }

    private void showOperationsDialog(SbpOperation selectedOperation, SbpOperation parentOperation) {
        // Returns without showing anything when the fragment has no activity.
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
        if (activity == null) return;
        FieldUtils.showSbpChildOperationSheet(activity, selectedOperation, parentOperation,
                new SbpOperationPresenter((BaseFragment) fragment));
    }

    @Override
    protected void startLoading() {
        // Computed before delegating, so the base load starts under the tag for the current
        // filter. A changed filter gives a new fingerprint and so a new tag.
        layoutTag = "com.valritix.mbcphone.threads.worker.SbpOperationsListDataWorker." + filter.fingerprint();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle requestData, Object data) {
        // Compares the adapter's current rows with the incoming page and drops a repeated head
        // group before super adds the page. data must be a List of AmountGroup.
        PaymentFormatUtils.removeDuplicateHead(adapter.getData(), (List<AmountGroup>) data, AmountGroup.class);
        super.onPageLoaded(requestData, data);
        if (emptyView != null) {
            // Counted after super so that the newly added page is included. The status view shows
            // only when the list has no rows.
            boolean notEmpty = ((SbpOperationsListRVAdapter) adapter).getItemCount() > 0;
            emptyView.setVisibility(notEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View createView() {
        View rootView = super.createView();
        int historyPosition = 0;
        recyclerView.scrollToPosition(historyPosition);
        int dividerColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.lightGreyBlue);
        DividerDecoration decor = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, dividerColor)
                .setExcludedTypes(SbpOperationViewHolder.class)
                .setLeftInset(R.dimen.page_side_margin).setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(decor);
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(recyclerView.getContext(), this::onItemClicked));
        // Zeroes the side padding and sets a larger bottom padding, keeping the top padding.
        recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0,
                rootView.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));
        return rootView;
    }

    @Override
    protected void createAdapter() {
        adapter = new SbpOperationsListRVAdapter();
        // The adapter takes the customer profile here. setFilter later gives it the criteria
        // through setAccount.
        adapter.setFilter(customerInfo);
    }

    @Override
    public void setStatusView(TextView view) {
        // This view may stay null, in which case onPageLoaded skips the empty-state toggle.
        emptyView = view;
    }

    @Override
    protected void buildPageArgs() {
        // Base arguments are added first, then the filter values. Each key takes the filter getter
        // shown on its line, so changing a getter changes what the request carries.
        super.buildPageArgs();
        requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        requestArgs.putIntArray("AccountsIds", resolveAccountIds(filter.getOffset()));
        requestArgs.putString("TSP_ID", filter.getNumber());
        requestArgs.putString("TSP_NAME", filter.getDate());
        requestArgs.putString("StartDatePeriod", filter.getAmount());
        requestArgs.putString("EndDatePeriod", filter.getNote());
        requestArgs.putString("MinAmount", filter.getOwner());
        requestArgs.putString("MaxAmount", filter.getCode());

        requestArgs.putInt("OperationType", filter.getLevel());
        requestArgs.putString("PHONE_NUMBER", filter.getSender());

        requestArgs.putString("Status", filter.getCurrency());
    }

    public void setFilter(NumberedCriteria filter) {
        this.filter = filter;
        ((SbpOperationsListRVAdapter) adapter).setAccount(filter);
        // The field is assigned before the reload is scheduled, so the reload builds its arguments
        // from the new criteria.
        scheduleReload();
    }

    @Override
    public void onRequestDone(Bundle requestData, Object data) {
        int dataRequestType = requestData.getInt("WORKER_DATA_TYPE");
        String operationTime = requestData.getString("OperationID");
        // A null or empty reply counts as no result.
        boolean hasResult = data != null && ((List<SbpOperation>) data).size() > 0;
        setLoadState(ListState.READY);
        swipeRefresh.setRefreshing(false);
        // Only a reply of type 161 that carries an OperationID takes the detail path. Every other
        // reply goes to the base handler.
        if (dataRequestType == 161 &&
                !TextUtils.isEmpty(operationTime)) {
            // With no result the sheet is never opened, although the loading state has already
            // been reset.
            if (hasResult) {
                // The result is listed by day, so its day group comes first; the first operation
                // after it is passed as the parent operation for the selected item.
                for (Object childOperation : (List<?>) data) {
                    if (childOperation instanceof SbpOperation) {
                        showOperationsDialog(selectedOperation, (SbpOperation) childOperation);
                        break;
                    }
                }
            }
        } else super.onRequestDone(requestData, data);
    }
}
