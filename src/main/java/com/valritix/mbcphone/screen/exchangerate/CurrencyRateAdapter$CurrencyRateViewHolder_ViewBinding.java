package com.valritix.mbcphone.screen.exchangerate;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import binding.ViewBinder;

public class CurrencyRateAdapter$CurrencyRateViewHolder_ViewBinding implements Unbinder {
    public CurrencyRateAdapter$CurrencyRateViewHolder_ViewBinding(CurrencyRateAdapter.CurrencyRateViewHolder holder, View view) {
        // Each field is looked up by id in the row view and must have the stated widget type. The
        // string names the target field.
        holder.currencyRateContainer = ViewBinder.findViewAsType(view, R.id.currency_rate_container, "field 'currencyRateContainer'", LinearLayout.class);
        holder.currencyCode = ViewBinder.findViewAsType(view, R.id.currency_code, "field 'currencyCode'", TextView.class);
        holder.currencyBuy = ViewBinder.findViewAsType(view, R.id.currency_buy, "field 'currencyBuy'", TextView.class);
        holder.currencySell = ViewBinder.findViewAsType(view, R.id.currency_sell, "field 'currencySell'", TextView.class);
        holder.arrowBuy = ViewBinder.findViewAsType(view, R.id.arrow_buy, "field 'arrowBuy'", ImageView.class);
        holder.arrowSell = ViewBinder.findViewAsType(view, R.id.arrow_sell, "field 'arrowSell'", ImageView.class);
    }
}
