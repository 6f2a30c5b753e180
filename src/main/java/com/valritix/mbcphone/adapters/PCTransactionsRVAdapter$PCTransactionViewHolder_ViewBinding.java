package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import binding.ViewBinder;

public class PCTransactionsRVAdapter$PCTransactionViewHolder_ViewBinding implements Unbinder {
    public PCTransactionsRVAdapter$PCTransactionViewHolder_ViewBinding(PCTransactionsRVAdapter.PCTransactionViewHolder holder, View view) {
        // These ids must exist in pctransaction_list_item. icon_info is also the id the click
        // handler checks.
        holder.iconInfo = ViewBinder.findView(view, R.id.icon_info, "field 'iconInfo'", ImageView.class);
        holder.transactionId = ViewBinder.findView(view, R.id.transaction_id, "field 'transactionId'", TextView.class);
        holder.transactionText = ViewBinder.findView(view, R.id.transaction_text, "field 'transactionText'", TextView.class);
    }
}
