/*
 * Lists pairs of strings as label/value rows, and every row shares one long-click listener.
 * setItems replaces the list and redraws it. The list is null until setItems runs, so setItems
 * must be called before the RecyclerView asks for the item count.
 */
package com.valritix.mbcphone.adapters;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;

import java.util.List;

public class RequisitesViewFormRVAdapter extends RecyclerView.Adapter<RequisitesViewFormRVAdapter.RequisitesHolder> {

    private final View.OnLongClickListener longClickListener;
    private List<Pair<String, String>> items;

    /**
     * The listener is kept and handed to each holder created later, and it receives the whole row
     * view, not the pair.
     */
    public RequisitesViewFormRVAdapter(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onBindViewHolder(RequisitesHolder holder, int position) {
        // The pair's first element becomes the label and its second element becomes the value.
        final Pair<String, String> item = items.get(position);
        holder.label.setText(item.first);
        holder.value.setText(item.second);
    }

    @Override
    public RequisitesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.requisites_list_item, parent, false);
        return new RequisitesHolder(v, longClickListener);
    }

    public void setItems(List<Pair<String, String>> items) {
        // The caller's list object is kept as is, and the whole list is redrawn.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RequisitesHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.label)
        TextView label;

        @BindView(R.id.value)
        TextView value;

        RequisitesHolder(View itemView, View.OnLongClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The long-click handler is attached once per holder and stays with it across rebinds
            // to other positions.
            itemView.setOnLongClickListener(listener);
        }

    }

}
