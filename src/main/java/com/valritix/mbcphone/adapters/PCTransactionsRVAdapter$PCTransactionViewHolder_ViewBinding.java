/*
 * Fills the three fields of a transaction row holder, the info icon and two texts, from views
 * found by id in the row. Each lookup is required and throws if the view is absent or of another
 * type, and unbind releases nothing.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class PCTransactionsRVAdapter$PCTransactionViewHolder_ViewBinding implements Unbinder {
    public PCTransactionsRVAdapter$PCTransactionViewHolder_ViewBinding(PCTransactionsRVAdapter.PCTransactionViewHolder holder, View view) {
        holder.iconInfo = Utils.findRequiredViewAsType(view, R.id.icon_info, "field 'iconInfo'", ImageView.class);
        holder.transactionId = Utils.findRequiredViewAsType(view, R.id.transaction_id, "field 'transactionId'", TextView.class);
        holder.transactionText = Utils.findRequiredViewAsType(view, R.id.transaction_text, "field 'transactionText'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
