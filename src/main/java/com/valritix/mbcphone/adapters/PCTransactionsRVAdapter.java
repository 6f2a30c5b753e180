/*
 * Shows a mixed list of CryptoKeyHolder items as three kinds of row: key rows for ElbeTorKeyEntry
 * items, transaction rows for items that carry a transaction, and an empty-state row for the rest.
 * getItemViewType picks the kind, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder sends the holder to the matching bind method, so all three must agree on the
 * codes 2, 3 and 4. Transaction rows tag their views with the position, and one click handler then
 * either shows the transaction text in a tooltip or reports the position to the DownloadListener.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.elbetor.transactions.PCTransactionData;
import com.valritix.mbcphone.siab.R;

import app.elbetor.CryptoKeyHolder;
import app.elbetor.keys.ElbeTorKeyEntry;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.ThemeUtils;

import listeners.DownloadListener;

/**
 * Адаптер транзакций
 */

public class PCTransactionsRVAdapter
        extends BaseDataAdapter<CryptoKeyHolder> {

    /**
     * Holder for type 2 rows, which show a ElbeTorKeyEntry by key name only.
     */
    static class PCKeyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.key_name)
        public TextView keyName;

        public PCKeyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for type 3 rows; the info icon is also a click target for the tooltip.
     */
    static class PCTransactionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon_info)
        public ImageView iconInfo;
        @BindView(R.id.transaction_id)
        public TextView transactionId;
        @BindView(R.id.transaction_text)
        public TextView transactionText;

        public PCTransactionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class EmptyItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.empty_text)
        public TextView emptyText;

        public EmptyItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private DownloadListener listener;

    public void setListener(DownloadListener l) {
        listener = l;
    }

    /**
     * The cast holds because onBindViewHolder calls this only for type 2, which getItemViewType
     * gives only to ElbeTorKeyEntry items.
     */
    private void bindKeyItem(PCKeyViewHolder holder, int position) {
        holder.keyName.setText(((ElbeTorKeyEntry)getItem(position)).getKey().getKeyName());
    }

    private void bindTransactionItem(PCTransactionViewHolder holder, int position) {
        // Type 3 items are cast to PCTransactionData, so any other CryptoKeyHolder that has a
        // transaction throws ClassCastException here.
        PCTransactionData transaction = (PCTransactionData)getItem(position);
        holder.transactionId.setText(transaction.getTransaction().getTransactionId());
        holder.transactionText.setText(transaction.getTransaction().getTransactionText());

        if (listener != null) {
            // Both the row and the icon carry the position, because the shared handler reads it
            // from whichever view was clicked.
            holder.itemView.setTag(R.id.ITEM_INDEX, position);
            holder.iconInfo.setTag(R.id.ITEM_INDEX, position);
            holder.itemView.setOnClickListener(itemClickHandler);
            holder.iconInfo.setOnClickListener(itemClickHandler);
        }

        // цвет значка подсказки
        int hintColor = ThemeUtils.resolveThemeColor(holder.itemView.getContext(),
                R.string.key_secondaryTextColor, R.color.secondary_text_color);
        // Tints the icon's current drawable with the colour ThemeUtils resolves from the
        // key_secondaryTextColor key and the secondary_text_color resource.
        BitmapUtils.tintDrawable(holder.iconInfo.getDrawable(), hintColor);
    }

    private void bindEmptyItem(EmptyItemViewHolder holder, int position) {
        PCTransactionData emptyItem = (PCTransactionData)getItem(position);
        Context ctx;
        int msgResId;
        // The message follows the item's status: KEY_NOT_AVAILABLE and FAILED each get their own
        // error text, and every other status shows pctransactions_no_data.
        switch (emptyItem.getStatus()) {
            case KEY_NOT_AVAILABLE:
                ctx = holder.emptyText.getContext();
                msgResId = R.string.pctransaction_error_key_not_available;
                break;
            case FAILED:
                ctx = holder.emptyText.getContext();
                msgResId = R.string.data_loading_error;
                break;
            default:
                ctx = holder.emptyText.getContext();
                msgResId = R.string.pctransactions_no_data;
        }
        holder.emptyText.setText(ctx.getString(msgResId));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an ElbeTorKeyEntry gives 2 without its transaction being read; any other item
        // gives 3 if getTransaction() is non-null and 4 if it is null.
        CryptoKeyHolder item = getItem(position);
        if (item instanceof ElbeTorKeyEntry) {
            return 2;
        } else if (item.getTransaction() != null) {
            return 3;
        }
        // операция пустая
        return 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same type codes as onCreateViewHolder, so each holder cast matches the holder
        // created for that type; any type other than 2 or 4 is bound as a transaction row.
        int type = getItemViewType(position);
        switch (type) {
            case 2:
                bindKeyItem((PCKeyViewHolder)holder, position);
                break;
            case 4:
                bindEmptyItem((EmptyItemViewHolder)holder, position);
                break;
            default:
                bindTransactionItem((PCTransactionViewHolder)holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Code 3 and any unknown code fall to the default branch and get a transaction row.
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pctransaction_key_item, parent, false);
                holder = new PCKeyViewHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pctransaction_empty_item, parent, false);
                holder = new EmptyItemViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pctransaction_list_item, parent, false);
                holder = new PCTransactionViewHolder(view);
                break;
        }
        return holder;
    }

    // handlers
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reads the position stored at bind time; the type is checked again before acting on
            // it.
            int position = (int)v.getTag(R.id.ITEM_INDEX);
            if (getItemViewType(position) == 3) {
                int viewId = v.getId();

                if (viewId == R.id.icon_info) { // click on info icon

                    String tooltip = getItem(position).getTransaction().getTransactionText();
                    Bundle args = new Bundle();
                    args.putString("Title", v.getContext().getString(R.string.pctransaction_view_title));
                    // The view's context must be an AppCompatActivity or the cast throws; no
                    // callback is passed.
                    DialogUtils.showTooltipWithCallback((AppCompatActivity)v.getContext(), tooltip, args, null);

                } else if (viewId == R.id.item_content) { // click on item
                    // Reached only when the clicked view's id is item_content; a tagged view with
                    // any other id besides icon_info does nothing.
                    listener.onItemClick(position);
                }
            }
        }
    };

}
