/*
 * Shows search results limited to one data type, read from the fragment's SEARCH_DATA_TYPE
 * argument. The type and query feed both the request arguments and the layout tag, so each
 * customer, type and query gets its own tag.
 */
package com.valritix.mbcphone.widget.presenter;

import app.account.AccountUtils;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.structures.ClientProfile;

/**
 * Вывод результатов поиска по заданному типу данных
 */
public class SearchDetailsPresenter extends SearchPresenter {
    private String searchDataType;

    public SearchDetailsPresenter(BaseFragment fragment, ClientProfile customerInfo) {
        super(fragment, customerInfo);
        // Requires the fragment to carry arguments.
        this.searchDataType = fragment.getArguments().getString("SEARCH_DATA_TYPE");
    }

    private void reloadDeferred() {
        this.startLoading();
    }

    @Override
    protected void startLoading() {
        this.layoutTag = "com.valritix.mbcphone.threads.worker.SearchDataWorker.." + AccountUtils.getCurrentCustomerId() + "." +
                this.searchDataType + "." + this.query;
        super.startLoading();
    }

    @Override
    public void scheduleReload() {
        // Posting to swipeRefresh defers loading to a later pass of the UI thread.
        this.swipeRefresh.post(this::reloadDeferred);
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        this.requestArgs.putString("Search", this.query);
        this.requestArgs.putString("SEARCH_DATA_TYPE", this.searchDataType);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh restarts loading at once, without posting.
        this.startLoading();
    }
}
