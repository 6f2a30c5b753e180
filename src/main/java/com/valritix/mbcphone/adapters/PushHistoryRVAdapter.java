/*
 * Shows a push-notification history as a RecyclerView list that mixes date headers (AmountGroup
 * items), push entries (PaymentDetails items) and a trailing load-more row. getItemViewType picks
 * the row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * headers and entries to their own binders. onAttachedToRecyclerView loads the side margin and
 * chat icon that entry rows later use, so those fields stay 0 and null until the adapter is
 * attached. One expanded entry is tracked by position, and tapping rows toggles it and redraws the
 * whole list.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.model.AmountGroup;
import app.model.PaymentDetails;
import app.util.ThemeUtils;
import app.account.AmountTextFormatter;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.view.TextViewMasked;

public class PushHistoryRVAdapter extends AbstractMergingListAdapter<Object> {

    /**
     * Loaded once on attach and set on the icon view of each bound entry row.
     */
    private Drawable icon;
    /**
     * Pixel size applied as both the left and right margin of each new entry row.
     */
    private int sideMargin;
    /**
     * Position of the one entry shown with its full text; -1 means all entries are collapsed.
     */
    private int expandedPosition = -1;

    // View types: 0 - push item, 1 - load-more row, 3 - date header
    @Override
    public int getItemViewType(final int position) {
        // While the inherited loading flag is set, the last position is the load-more row, and
        // this is checked before the item itself is looked at.
        if (position == getItemCount() - 1 && loading) {
            return 1;
        }
        int viewType = super.getItemViewType(position);
        // Only a type 0 result is refined: an AmountGroup item there becomes the header type 3,
        // and any other item stays an entry.
        if (viewType == 0 && getItem(position) instanceof AmountGroup) {
            viewType = 3;
        }
        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        sideMargin = recyclerView.getResources().getDimensionPixelSize(R.dimen.page_side_margin);
        final Context context = recyclerView.getContext();
        icon = ThemeUtils.loadDrawable(context, R.string.key_communicationChatIcon, R.drawable.ic_chat_2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Type 1 matches no case, so the load-more row gets no binding here.
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case 3:
                bindHeader((PushHistoryHeaderViewHolder) holder, position);
                break;
            case 0:
                bindItem((PushHistoryItemViewHolder) holder, position);
                break;
        }
    }

    private void bindHeader(final PushHistoryHeaderViewHolder holder, final int position) {
        AmountTextFormatter.setTextOrDash(holder.date, ((AmountGroup) getItem(position)).getLabel());
    }

    private void bindItem(final PushHistoryItemViewHolder holder, final int position) {

        final PaymentDetails item = ((PaymentDetails) getItem(position));

        // A null item returns before any view is touched, so that position gets no text, icon or
        // click listener.
        if (item == null) {
            return;
        }

        // The code picks the row layout. Income and outgo show the name and a signed, colored
        // amount (+ in green, - in red). Doc shows the reference without an amount. Info hides
        // both.
        if (item.getCode().equals("income")) {
            holder.documentType.setVisibility(View.VISIBLE);
            holder.amount.setVisibility(View.VISIBLE);
            holder.pushType.setText(R.string.push_history_type_label1);
            holder.documentType.setText(item.getName());
            AmountTextFormatter.setAmountTextColored(holder.amount, item.getAmount(), "+", Currency.DEFAULT, R.color.text_green);
        } else {
            if (item.getCode().equals("outgo")) {
                holder.documentType.setVisibility(View.VISIBLE);
                holder.amount.setVisibility(View.VISIBLE);
                holder.pushType.setText(R.string.push_history_type_label2);
                holder.documentType.setText(item.getName());
                AmountTextFormatter.setAmountTextColored(holder.amount, item.getAmount(), "-", Currency.DEFAULT, R.color.text_red);
            } else {
                if (item.getCode().equals("doc")) {
                    holder.documentType.setVisibility(View.VISIBLE);
                    holder.amount.setVisibility(View.GONE);
                    holder.pushType.setText(R.string.push_history_type_label3);
                    holder.documentType.setText(item.getReference());
                } else {
                    if (item.getCode().equals("info")) {
                        holder.documentType.setVisibility(View.GONE);
                        holder.amount.setVisibility(View.GONE);
                        holder.pushType.setText(R.string.push_history_type_label4);
                    }
                }
            }
        }

        holder.pushText.setText(item.getDescription());
        holder.icon.setImageDrawable(icon);

        // Worked case: with expandedPosition 4, row 4 is multi-line and the other bound entries
        // are single-line. Row 4's click captures expanded=true, so a second tap on it resets the
        // position to -1.
        final boolean expanded = position == expandedPosition;
        holder.pushText.setSingleLine(!expanded);
        // The lambda captures the state from this bind. notifyDataSetChanged in toggleExpanded
        // rebinds the rows, so the captured values are refreshed after each tap.
        holder.itemView.setOnClickListener(v -> toggleExpanded(expanded, position, v));
    }

    private void toggleExpanded(boolean expanded, int position, View v) {
        // Tapping the expanded row collapses it. Tapping any other row expands that row and drops
        // the previous one, so at most one row is expanded.
        expandedPosition = expanded ? -1 : position;
        // A full refresh is used because both the old and the new expanded rows must redraw.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View v;
        switch (viewType) {
            // The default branch handles type 0 and any unlisted type as an entry row.
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.push_history_list_item, viewGroup, false);
                applyHorizontalMargins(v);
                return new PushHistoryItemViewHolder(v);
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_load_more, viewGroup, false);
                return new BaseDataAdapter.LoadMoreViewHolder(v);
            case 3:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.push_history_header_list_item, viewGroup, false);
                return new PushHistoryHeaderViewHolder(v);
        }
    }

    private void applyHorizontalMargins(View v) {
        // Inflating with the parent and attachToRoot false gives the view RecyclerView layout
        // params. These are changed in place before the row is first laid out.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;
    }

    public static class PushHistoryItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.push_type)
        TextView pushType;
        @BindView(R.id.push_text)
        TextView pushText;
        @BindView(R.id.document_type)
        TextView documentType;
        @BindView(R.id.amount)
        TextViewMasked amount;
        @BindView(R.id.image)
        ImageView icon;

        /**
         * ButterKnife.bind fills the annotated fields from itemView and throws here if a required
         * view is missing.
         */
        PushHistoryItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class PushHistoryHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.date)
        TextView date;

        PushHistoryHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
