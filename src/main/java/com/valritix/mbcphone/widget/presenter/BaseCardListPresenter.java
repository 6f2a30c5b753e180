/*
 * Base for pages made of cards that are each fed by a CardWorker. createView builds the adapter,
 * swipe-refresh list and endless-scroll listener, so it must run before any load. loadWorker
 * starts a worker through the foreground state. onRequestDone and onRequestFailed mark the worker
 * READY and write the result to its "CardPosition" slot. The list's tag holds the joined worker
 * names, and a worker already LOADING under the same tag is not started again. Only the last
 * worker is paged: it gets "PageNumber" and is the one endless scroll loads. The spinner stops
 * once no named worker is loading.
 */
package com.valritix.mbcphone.widget.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui2.EndlessScrollListener;

import com.valritix.mbcphone.adapters.GroupedDataAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import callbacks.DictionaryDataSaver;

public abstract class BaseCardListPresenter implements DictionaryDataSaver, SwipeRefreshLayout.OnRefreshListener {

    protected BaseFragment fragment;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;

    protected GroupedDataAdapter adapter;
    protected EndlessScrollListener endlessScrollListener;

    protected ClientProfile customerInfo;
    /**
     * Filled by subclasses, where index i is the card at adapter position i.
     */
    protected List<CardWorker> workers;
    /**
     * Paging state of the last worker, set from "HasMoreData" in responses.
     */
    protected boolean hasMoreData = false;
    protected int pageNumber = 0;

    public BaseCardListPresenter(BaseFragment fragment, ClientProfile customerInfo) {
        this.fragment = fragment;
        this.customerInfo = customerInfo;
    }

    private void reloadOnPost() {
        reloadAllWorkers();
    }

    @Override
    public void onRefresh() {
        reloadAllWorkers();
    }

    /**
     * Resets paging and clears the layout tag before loading each worker. With the tag cleared,
     * workers still marked LOADING are restarted rather than skipped.
     */
    protected synchronized void reloadAllWorkers() {
        endlessScrollListener.reset();
        pageNumber = 0;
        hasMoreData = false;
        adapter.setLoading(false);
        swipeRefresh.setRefreshing(true);
        // Each pass clears the tag again, because loadWorker sets it for the worker it starts.
        for (int i = 0; i < workers.size(); ++i) {
            recyclerView.setTag(null);
            loadWorker(i);
        }
    }

    /**
     * Returns without loading for a nameless worker, or for one already LOADING while the tag
     * still equals the current names.
     */
    protected void loadWorker(int workerIndex) {
        CardWorker worker = workers.get(workerIndex);
        String workerTag = buildWorkerTag();

        if (worker.getWorkerName() == null
                || worker.getState() == CardState.LOADING
                && workerTag.equals(recyclerView.getTag())) {
            return;
        }
        worker.setState(CardState.LOADING);
        recyclerView.setTag(workerTag);
        recyclerView.setTag(R.id.PresenterObjectTag, this);

        // The tag travels with the request through the "WORKER_LAYOUT_TAG" arg.
        worker.getArgs().putString("WORKER_LAYOUT_TAG", workerTag);
        if (workerIndex == workers.size() - 1) {
            // Only the last worker is paged. With hasMoreData true and pageNumber 2, it sends 3
            // and stores 3; otherwise it sends the current number, for example 0 after a reset.
            worker.getArgs().putInt("PageNumber", hasMoreData ? ++pageNumber : pageNumber);
        }
        MBSClient.getInstance().getForegroundState().startWorker(fragment, worker.getWorkerName(),
                customerInfo, worker.getInterval(), worker.getArgs());
    }

    public View createView() {
        createAdapter();
        View rootView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.swipe_refresh_layout, null);
        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                // Scrolling to the end loads more only when the last response reported further
                // data.
                if (BaseCardListPresenter.this.hasMoreData) {
                    loadWorker(workers.size() - 1);
                }
            }
        };
        this.endlessScrollListener = endlessScrollListener;
        recyclerView.addOnScrollListener(endlessScrollListener);
        return rootView;
    }

    /**
     * Joins the names of all workers, skipping nulls; for example, A, null and B give "AB".
     */
    protected String buildWorkerTag() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < workers.size(); ++i) {
            String workerName = workers.get(i).getWorkerName();
            if (workerName != null) {
                builder.append(workerName);
            }
        }
        return builder.toString();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Trusts "CardPosition" as given, defaulting to 0; subclasses that can shift cards correct it
     * first.
     */
    @Override
    public void onRequestDone(Bundle args, Object data) {
        int index = args.getInt("CardPosition", 0);
        workers.get(index).setState(CardState.READY);
        // Only responses that carry "HasMoreData" change paging and the loading footer.
        if (args.containsKey("HasMoreData")) {
            hasMoreData = args.getBoolean("HasMoreData", false);
            adapter.setLoading(hasMoreData);
        }
        adapter.replaceOrAppendItem(index, data);
        updateRefreshState();
    }

    @Override
    public void onRequestFailed(Bundle args, String errorMessage, String requestErrorString) {
        int index = args.getInt("CardPosition", 0);
        workers.get(index).setState(CardState.READY);
        if (args.containsKey("HasMoreData")) {
            hasMoreData = args.getBoolean("HasMoreData", false);
            adapter.setLoading(hasMoreData);
        }
        // A failure clears only the last, paged card, with null; other cards keep their data.
        if (index == workers.size() - 1) {
            adapter.replaceOrAppendItem(index, null);
        }
        updateRefreshState();
        // The toast is skipped once the fragment is detached from its activity.
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract void createAdapter();

    /**
     * Posted, so the reload runs after the current message; swipeRefresh exists only after
     * createView.
     */
    public void scheduleReload() {
        swipeRefresh.post(this::reloadOnPost);
    }

    protected void updateRefreshState() {
        boolean shouldFinish = true;
        for (int i = 0; i < workers.size(); ++i) {
            // A nameless worker never holds the spinner.
            shouldFinish = shouldFinish &&
                    (workers.get(i).getState() != CardState.LOADING || workers.get(i).getWorkerName() == null);
        }
        if (shouldFinish) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * The no-argument constructor leaves name and args null; loadWorker returns before touching
     * either.
     */
    protected static class CardWorker {
        private int interval;
        private String workerName;
        private Bundle args;
        private CardState state = CardState.EMPTY;

        public CardWorker() {
        }

        public CardWorker(String workerName, int interval, Bundle args) {
            this.workerName = workerName;
            this.interval = interval;
            this.args = args;
        }

        public synchronized CardState getState() {
            return state;
        }

        public int getInterval() {
            return interval;
        }

        public String getWorkerName() {
            return workerName;
        }

        public Bundle getArgs() {
            return args;
        }

        public synchronized void setState(CardState state) {
            this.state = state;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setWorkerName(String workerName) {
            this.workerName = workerName;
        }

        public void setArgs(Bundle args) {
            this.args = args;
        }

    }

    protected enum CardState {
        EMPTY, PAUSED, LOADING, READY
    }

}
