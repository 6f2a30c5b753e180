/*
 * Base for a single paged list fed by one worker. startLoading clears the adapter, resets paging
 * and requests page 0. requestPage asks for the next page when the last response said more exists.
 * onPageLoaded accepts data only while the swipe layout's tag still equals layoutTag. loadState
 * and that tag together stop a second load while the same request is running. Subclasses supply
 * createAdapter, and createView must run before loading, since it creates the swipe layout and the
 * scroll listener.
 */
package com.valritix.mbcphone.widget.presenter;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui2.EndlessScrollListener;

import com.valritix.mbcphone.adapters.ListDataSource;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.DividerDecoration;

import app.contract.DataReceiverHolder;
import callbacks.DictionaryDataSaver;

public abstract class BaseFragmentListPresenter implements DictionaryDataSaver, SwipeRefreshLayout.OnRefreshListener {

    protected DataReceiverHolder fragment;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;

    protected ListDataSource adapter;
    protected EndlessScrollListener scrollListener;

    protected ClientProfile customerInfo;
    protected boolean hasMoreData = false;
    protected int pageNumber = 0;
    /**
     * Read and written through synchronized accessors.
     */
    protected ListState loadState = ListState.READY;
    protected int workerId;
    /**
     * Sent as the worker name and kept as the swipe layout's tag, so responses can be matched to
     * this list.
     */
    protected String layoutTag;
    protected Bundle requestArgs;

    protected TextView statusView;

    public BaseFragmentListPresenter(DataReceiverHolder fragment, ClientProfile customerInfo) {
        this.fragment = fragment;
        this.customerInfo = customerInfo;
    }

    private void reloadDeferred() {
        startLoading();
    }

    protected void startLoading() {
        // Skips only when a load is already running under the same tag; a changed layoutTag starts
        // over.
        if (getLoadState() != ListState.LOADING || !layoutTag.equals(swipeRefresh.getTag())) {
            setLoadState(ListState.LOADING);
            swipeRefresh.setRefreshing(true);
            swipeRefresh.setTag(layoutTag);
            swipeRefresh.setTag(R.id.PresenterObjectTag, this);
            adapter.clear();
            scrollListener.reset();
            pageNumber = 0;
            hasMoreData = false;
            requestPage();
        }
    }

    /**
     * Ends paging and the spinner, then shows the message as a toast.
     */
    public void showError(String message, String requestErrorString) {
        setLoadState(ListState.READY);
        hasMoreData = false;
        adapter.setLoading(false);
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        Toast.makeText(swipeRefresh.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void onPageLoaded(Bundle args, Object data) {
        // An empty layoutTag accepts any response; otherwise responses whose tag no longer matches
        // are ignored.
        if (TextUtils.isEmpty(layoutTag) || layoutTag.equals(swipeRefresh.getTag())) {
            setLoadState(ListState.READY);
            // A missing flag means the last page.
            hasMoreData = args.getBoolean("HasMoreData", false);
            adapter.setData(data);
            adapter.setLoading(hasMoreData);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    public View createView() {
        createAdapter();
        LayoutInflater viewFactory = ((Fragment) fragment).getLayoutInflater();
        View rootView = viewFactory.inflate(R.layout.swipe_refresh_layout, null);
        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        int dividerColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(),
                R.string.key_dividerColor,
                R.color.lightGreyBlue);
        DividerDecoration divider = new DividerDecoration.Builder(recyclerView.getContext())
                .setDivider(R.drawable.divider, dividerColor)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        ((RecyclerView.Adapter) adapter).notifyDataSetChanged();

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                // An empty list never asks for more pages.
                if (BaseFragmentListPresenter.this.hasMoreData && totalItemsCount > 0) {
                    requestPage();
                }
            }
        };
        this.scrollListener = endlessScrollListener;
        recyclerView.addOnScrollListener(endlessScrollListener);
        return rootView;
    }

    protected synchronized ListState getLoadState() {
        return loadState;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected abstract void createAdapter();

    /**
     * Moves to the next page only after a response reported more data; for example, 0 with more
     * data becomes 1, and 0 after a reset stays 0.
     */
    protected void requestPage() {
        if (hasMoreData) {
            ++pageNumber;
        }
        buildPageArgs();
        MBSClient.getInstance().getForegroundState().startWorker(fragment, layoutTag, customerInfo, workerId, requestArgs);
    }

    /**
     * Posted, so the load runs after the current message.
     */
    public void scheduleReload() {
        swipeRefresh.post(this::reloadDeferred);
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public synchronized void setLoadState(ListState state) {
        loadState = state;
    }

    /**
     * A new bundle is built for each request, holding only the page number.
     */
    protected void buildPageArgs() {
        requestArgs = new Bundle();
        requestArgs.putInt("PageNumber", pageNumber);
    }

    @Override
    public void onRefresh() {
        startLoading();
    }

    @Override
    public void onRequestDone(Bundle args, Object data) {
        onPageLoaded(args, data);
    }

    @Override
    public void onRequestFailed(Bundle args, String errorMessage, String requestErrorString) {
        showError(errorMessage, requestErrorString);
    }

    protected enum ListState {
        LOADING, READY
    }

}
