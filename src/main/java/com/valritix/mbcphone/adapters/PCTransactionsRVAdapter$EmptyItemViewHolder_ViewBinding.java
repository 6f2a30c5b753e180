/*
 * Fills the empty-row holder's one text field from the row's empty_text view. The lookup is
 * required, so a missing view or one that is not a TextView makes binding throw, and unbind
 * releases nothing.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class PCTransactionsRVAdapter$EmptyItemViewHolder_ViewBinding implements Unbinder {
    public PCTransactionsRVAdapter$EmptyItemViewHolder_ViewBinding(PCTransactionsRVAdapter.EmptyItemViewHolder holder, View view) {
        holder.emptyText = Utils.findRequiredViewAsType(view, R.id.empty_text, "field 'emptyText'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
