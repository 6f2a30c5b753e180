/*
 * Hosts the exchange-rate screen: it inflates the layout, sets up the toolbar and, unless the host
 * activity reports that it must restart, wires a CurrencyRateAdapter and swipe-to-refresh onto the
 * list. The presenter comes from ExchangeRatePresenterProvider through createPresenterFactory and
 * is handed over in attachPresenter, which starts the first load. The presenter then drives the
 * screen through the ExchangeRateView methods, while a swipe clears the list and asks the
 * presenter to refresh.
 */
package com.valritix.mbcphone.screen.exchangerate;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.screen.model.docs.ExchangeRatesDocumentResponse;
import com.valritix.mbcphone.siab.R;

import mvp.PresenterFactory;
import mvp.PresenterFragment;

import callbacks.ActivityStateHolder;

/**
 * Fragment that presents the list of currency rates
 */
public class ExchangeRateFragment extends PresenterFragment<ExchangeRatePresenter, ExchangeRateView>
        implements ExchangeRateView, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.cards_list)
    RecyclerView list;

    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.no_rates_message)
    TextView noRatesMessage;

    /**
     * Adapter for presentation of currency rates
     */
    private CurrencyRateAdapter adapter;

    /**
     * Presenter of the screen
     */
    private ExchangeRatePresenter presenter;

    /**
     * A factory method that creates a new instance of the ExchangeRateFragment
     *
     * @return constructed instance
     */
    public static ExchangeRateFragment newInstance() {
        return new ExchangeRateFragment();
    }

    @Override
    protected void attachPresenter(ExchangeRatePresenter presenter) {
        this.presenter = presenter;
        presenter.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getActivity() is an ActivityStateHolder, it is asked to check whether a restart is required.
        if (getActivity() instanceof ActivityStateHolder) {
            ((ActivityStateHolder) getActivity()).checkRestartRequired();
        }
    }

    @Override
    public void showNoRatesMessage() {
        // The message stays visible until hideNoRatesMessage, which the presenter calls once
        // non-empty rates arrive.
        noRatesMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exchange_rate, container, false);
        ButterKnife.bind(this, rootView);
        // The host must be an AppCompatActivity, because the toolbar setup casts getActivity() to
        // it.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity) getActivity());
        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.menu_item_currency_rates_title);

        // When the host reports that a restart is required, no adapter or refresh listener is set
        // up, so the list stays empty.
        if (!(getActivity() instanceof ActivityStateHolder) || !((ActivityStateHolder) getActivity()).checkRestartRequired()) {
            adapter = new CurrencyRateAdapter(getActivity());
            mSwipeRefreshLayout.setOnRefreshListener(this);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void hideNoRatesMessage() {
        noRatesMessage.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // Turns the indicator on only if it is off; hideLoading mirrors this check.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void showRates(ExchangeRatesDocumentResponse docs) {
        adapter.setRates(docs);
    }

    @Override
    public void onRefresh() {
        // Empties the list before the reload so stale rates do not stay visible; the presenter
        // then shows the spinner and requests data unless a load is already running.
        adapter.setRates(null);
        presenter.refresh();
    }

    @Override
    public void hideLoading() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected PresenterFactory<ExchangeRatePresenter> createPresenterFactory() {
        // Each call yields a new provider, whose create builds a fresh presenter.
        return new ExchangeRatePresenterProvider();
    }
}
