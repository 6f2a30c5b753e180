/*
 * Supplies row views for the distribution fields list. Each row inflates the distribution group
 * card and wraps it in the parent adapter's fields holder, and that holder does everything else.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;

public class DistributionFieldsAdapter extends AbstractFieldsAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vDocType = LayoutInflater.from(parent
                .getContext())
                .inflate(R.layout.statement_distribution_fields_group_card, parent, false);
        return new AbstractFieldsAdapter.FieldsViewHolder(vDocType);
    }


}
