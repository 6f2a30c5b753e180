/*
 * Shows a list that mixes date-group headers (AmountGroup items) with transfer rows (CurTransfer
 * items), plus a trailing load-more row while paging. getItemViewType maps each position to a
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder and
 * fills it, so the three must stay in step. The side margin is read from resources when the
 * adapter is attached and reused for every header created afterwards.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.adapters.viewholders.CurTransferViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CurTransfer;
import com.valritix.mbcphone.view.TextViewMasked;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.model.AmountGroup;

public class CurTransfersRVAdapter extends AbstractMergingListAdapter<Object> {

    /**
     * Pixel margin for header rows. It stays 0 until onAttachedToRecyclerView runs.
     */
    private int sideMargin;

    private void applySideMargins(View v) {
        // The cast relies on inflating with the RecyclerView as parent, which gives the view
        // RecyclerView layout params. The margins are set on the params object already attached to
        // the view.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
        params.leftMargin = params.rightMargin = sideMargin;
    }

    // view types: 1 - "load more" row, 3 - group header, 0 - transfer
    @Override
    public int getItemViewType(int position) {
        // The last position counts as the load-more row only while the inherited loading flag is
        // set. This check runs before getItem, so that position is never treated as data.
        if (position == getItemCount() - 1 && loading)
            return 1;

        Object item = getItem(position);

        // Any item that is not an AmountGroup is treated as a transfer, and the bind step then
        // casts it to CurTransfer.
        if (item instanceof AmountGroup) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Read here because the adapter has no Context before attachment. Headers created
        // afterwards use this value.
        sideMargin = recyclerView.getResources().getDimensionPixelSize(R.dimen.page_side_margin);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 3:
                AmountGroup group = (AmountGroup) getItem(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                int creditVisibility = View.GONE;
                int debitVisibility = View.GONE;
                // Header totals are labelled with the master account's ISO code, not with a
                // per-transfer currency.
                String currCodeByMasterId = AccountUtils.getCurrentMasterAccountISOCode();

                if (group.getAmountC() != null) {
                    // A zero total gets no sign and any other value gets "-": 150.0 shows with "-"
                    // and 0.0 shows without one. A null total skips this block and leaves the
                    // debit view hidden.
                    String sign = group.getAmountC() == 0 ? null : "-";

                    AmountTextFormatter.setAmountTextWithCode(
                            headerViewHolder.debit, group.getAmountC(), sign, currCodeByMasterId);
                    debitVisibility = View.VISIBLE;
                }

                headerViewHolder.date.setText(group.getLabel());
                // Visibility is set on every bind because holders are recycled, and a value left
                // from an earlier group would otherwise remain. The credit view keeps the GONE set
                // above in every case in this method.
                headerViewHolder.debit.setVisibility(debitVisibility);
                headerViewHolder.credit.setVisibility(creditVisibility);
                break;
            // Transfer rows hand all binding to CurTransferViewHolder. The empty default below
            // leaves the load-more row unbound.
            case 0:
                ((CurTransferViewHolder) holder).bind((CurTransfer) getItem(position));
            default:
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 3:
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.documents_header_list_item, parent, false);
                // Only header rows get the page side margins. Transfer and load-more rows keep
                // their layout's own margins.
                applySideMargins(v);
                return new HeaderViewHolder(v);
            case 1:
                return new BaseDataAdapter.LoadMoreViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_load_more, parent, false));
            default:
                return new CurTransferViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cur_transfer_list_item, parent, false));
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.credit)
        TextViewMasked credit;
        @BindView(R.id.debit)
        TextViewMasked debit;
        @BindView(R.id.date)
        TextView date;

        HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
