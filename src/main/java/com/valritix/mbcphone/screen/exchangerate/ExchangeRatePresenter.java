/*
 * Runs the exchange-rate screen's loading logic against its own DataStore. loadRates shows the
 * spinner and skips work while a request is running; otherwise it clears the view and asks the
 * store for rates. The store's callbacks are posted onto the main looper through mainHandler,
 * which exists only between attach and unbindView, so results that arrive while no view is bound
 * are dropped. deliverRates shows the list and toggles the empty message.
 */
package com.valritix.mbcphone.screen.exchangerate;

import android.os.Handler;
import android.os.Looper;

import data.DataListener;
import data.DataStore;
import mvp.Presenter;

import com.valritix.mbcphone.screen.model.docs.ExchangeRatesDocumentResponse;

/**
 * Provides logic for the {@link ExchangeRateFragment} view
 */
public class ExchangeRatePresenter implements Presenter, DataListener {
    /**
     * Data store
     */
    private DataStore dataStore = new DataStore();

    /**
     * View of the screen
     */
    private ExchangeRateView view;

    /**
     * This handler allows us to perform actions on the main thread
     */
    private Handler mainHandler;

    public ExchangeRatePresenter() {
        // Registers for the store's load callbacks; release undoes this.
        dataStore.listener = this;
    }

    private void showCachedRates() {
        if (view != null) {
            view.showRates(dataStore.getCachedRates());
            view.hideLoading();
        }
    }

    private void showEmptyRates() {
        if (view != null) {
            view.showRates(null);
            view.showLoading();
        }
    }

    private void deliverRates(ExchangeRatesDocumentResponse docs) {
        if (view != null) {
            view.showRates(docs);
            view.hideLoading();
            // A null response, null items or an empty list shows the no-rates message.
            if (docs == null || docs.items == null || docs.items.size() == 0) {
                view.showNoRatesMessage();
            } else {
                view.hideNoRatesMessage();
            }
        }
    }

    private void showNoRates() {
        if (view != null) {
            view.showNoRatesMessage();
            view.hideLoading();
        }
    }

    private void loadRates(boolean force) {
        if (view != null) {
            view.showLoading();
        }
        // A request already in flight will report through onRatesLoaded, so a second one is not
        // started.
        if (dataStore.isLoading()) {
            return;
        }
        // Only a forced load reuses the cache; start and refresh both pass false, so they request
        // anew whenever no load is running.
        if (force && dataStore.getCachedRates() != null) {
            if (mainHandler != null) {
                mainHandler.post(this::showCachedRates);
            }
            return;
        }
        if (mainHandler != null) {
            mainHandler.post(this::showEmptyRates);
        }
        dataStore.startLoading();
        dataStore.requestRates();
    }

    public void start() {
        loadRates(false);
    }

    @Override
    public void bindView(Object viewIn) {
        attach((ExchangeRateView) viewIn);
    }

    public void attach(ExchangeRateView viewIn) {
        view = viewIn;
        // Creates a new main-thread handler on each attach; if a load is still running, the
        // spinner is shown again.
        mainHandler = new Handler(Looper.getMainLooper());
        if (dataStore.isLoading()) {
            view.showLoading();
        }
    }

    public void refresh() {
        loadRates(false);
    }

    @Override
    public void onRatesLoaded(ExchangeRatesDocumentResponse rates) {
        if (mainHandler != null) {
            mainHandler.post(() -> deliverRates(rates));
        }
    }

    @Override
    public void onLoadFailed(String errorMessage) {
        if (mainHandler != null) {
            mainHandler.post(this::showNoRates);
        }
    }

    @Override
    public void release() {
        dataStore.listener = null;
    }

    @Override
    public void unbindView() {
        view = null;
        mainHandler = null;
    }
}
