/*
 * Lists invoices with a trailing load-more row: view type 1 gets the load-more layout and holder,
 * every other type an invoice row. The view types come from the base class.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.viewholders.InvoiceViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Invoice;

public class InvoiceAdapter extends BaseDataAdapter<Invoice> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Load-more rows carry no invoice, so only other rows are bound.
        if(getItemViewType(position) != 1) {
            Invoice invoice = getItem(position);

            ((InvoiceViewHolder) holder).bind(invoice);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invoice_list_item, parent, false);
            return new InvoiceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

}
