/*
 * Lists QR code petitions, which the parent merging adapter keeps mixed with AmountGroup headers.
 * getItemViewType picks one of three types, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. Petitions go to their own view holder, headers show their group
 * label, and a trailing load-more row appears while loading.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AmountGroup;

import com.valritix.mbcphone.adapters.viewholders.SbpQRCodeViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CreateQRCodePetition;

public class SbpQRCodeAdapter extends AbstractMergingListAdapter<Object> {

    @Override
    public int getItemViewType(int position) {
        // The load-more check runs before the item is inspected, so while loading the last
        // position is always the load-more row, whatever item sits there.
        if(position == getItemCount()-1 && loading){
            return 1;
        }
        if (getItem(position) instanceof AmountGroup) {
            return 2;
        }
        return 0;// normalHolder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: { // NORMAL_HOLDER
                final CreateQRCodePetition item = (CreateQRCodePetition) getItem(position);
                ((SbpQRCodeViewHolder) holder).bind(item);
                break;
            }
            case 1: { // LOAD_MORE_HOLDER
                // The load-more row has no data to fill.
                break;
            }
            case 2: { // HEADER_HOLDER
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.dateText.setText(((AmountGroup) getItem(position)).getLabel());
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: //LOAD_MORE_HOLDER
                View vLoadMore = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_load_more, parent, false);
                return new BaseDataAdapter.LoadMoreViewHolder(vLoadMore);
            case 2: { // HEADER_HOLDER
                View vHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_docs_header_list_item, parent, false);
                return new HeaderViewHolder(vHeader);
            }
            // Type 0 and any other unknown type get a petition row.
            default: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbp_qr_code_list_item, parent, false);
                return new SbpQRCodeViewHolder(view);
            }
        }
    }

    /**
     * Holds the single text view of a header row, into which the group's label is written.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);
        }
    }

}
