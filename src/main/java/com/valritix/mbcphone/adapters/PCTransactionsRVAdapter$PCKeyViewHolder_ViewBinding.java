/*
 * Fills the key row holder's key name field from the row's key_name view, throwing if that view is
 * missing or is not a TextView; unbind releases nothing.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class PCTransactionsRVAdapter$PCKeyViewHolder_ViewBinding implements Unbinder {
    public PCTransactionsRVAdapter$PCKeyViewHolder_ViewBinding(PCTransactionsRVAdapter.PCKeyViewHolder holder, View view) {
        holder.keyName = Utils.findRequiredViewAsType(view, R.id.key_name, "field 'keyName'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
