/*
 * Binding used by ButterKnife.bind for ExchangeRateFragment: it assigns the swipe container, the
 * list and the empty-rates message from the inflated root view, and throws if any id is missing or
 * has another type. unbind leaves the fields set.
 */
package com.valritix.mbcphone.screen.exchangerate;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class ExchangeRateFragment_ViewBinding implements Unbinder {
    public ExchangeRateFragment_ViewBinding(ExchangeRateFragment fragment, View view) {
        fragment.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipeContainer, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        fragment.list = Utils.findRequiredViewAsType(view, R.id.cards_list, "field 'list'", RecyclerView.class);
        fragment.noRatesMessage = Utils.findRequiredViewAsType(view, R.id.no_rates_message, "field 'noRatesMessage'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
