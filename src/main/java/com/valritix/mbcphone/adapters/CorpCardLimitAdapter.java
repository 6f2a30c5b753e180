/*
 * Inflates corp_card_limit_layout as the single form row; that layout must contain a
 * NonScrollableListView with id fieldsList for FieldsViewHolder.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;

public class CorpCardLimitAdapter extends AbstractFieldsAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.corp_card_limit_layout, parent, false);
        return new FieldsViewHolder(view);
    }

}
