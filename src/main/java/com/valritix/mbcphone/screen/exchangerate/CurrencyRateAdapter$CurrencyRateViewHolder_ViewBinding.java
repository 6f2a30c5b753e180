/*
 * ButterKnife binding for a currency rate row: the constructor looks up six views by id in the
 * inflated row and assigns them directly to the holder's package-visible fields, so the field
 * names and types here must match those declared in CurrencyRateAdapter.CurrencyRateViewHolder.
 * Each lookup throws if the layout lacks the id or holds another view type. unbind clears nothing,
 * so the holder keeps its views.
 */
package com.valritix.mbcphone.screen.exchangerate;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class CurrencyRateAdapter$CurrencyRateViewHolder_ViewBinding implements Unbinder {
    public CurrencyRateAdapter$CurrencyRateViewHolder_ViewBinding(CurrencyRateAdapter.CurrencyRateViewHolder holder, View view) {
        holder.currencyRateContainer = Utils.findRequiredViewAsType(view, R.id.currency_rate_container, "field 'currencyRateContainer'", LinearLayout.class);
        holder.currencyCode = Utils.findRequiredViewAsType(view, R.id.currency_code, "field 'currencyCode'", TextView.class);
        holder.currencyBuy = Utils.findRequiredViewAsType(view, R.id.currency_buy, "field 'currencyBuy'", TextView.class);
        holder.currencySell = Utils.findRequiredViewAsType(view, R.id.currency_sell, "field 'currencySell'", TextView.class);
        holder.arrowBuy = Utils.findRequiredViewAsType(view, R.id.arrow_buy, "field 'arrowBuy'", ImageView.class);
        holder.arrowSell = Utils.findRequiredViewAsType(view, R.id.arrow_sell, "field 'arrowSell'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
