/*
 * Shows paged filing records. Each row is built from string, long and double values read from the
 * item by key and merged into localized format strings. Amounts are labelled with the currency of
 * the current account, looked up once per bind. View type 1 is the load-more row, with nothing
 * bound.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FilingItem;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.DateUtils;

public class FilingsListRVAdapter extends BaseDataAdapter<FilingItem> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 1 is the "load more" row
        if (getItemViewType(position) != 1) {
            FilingItem item = getItem(position);
            FilingViewHolder itemView = (FilingViewHolder) holder;

            String receiver = item.getFilingString("FilingReceiver");
            // The date is formatted by DateUtils.formatDateOrPlaceholder and then inserted into
            // the filing_item_date string resource.
            String dateFrom = itemView.itemView.getContext().getString(
                    R.string.filing_item_date,
                    DateUtils.formatDateOrPlaceholder(item.getFilingLong("FilingDateFrom")));
            // Type and number fill the two arguments of filing_item_type_number, in that order.
            String documentTypeNumber = itemView.itemView.getContext().getString(
                    R.string.filing_item_type_number,
                    item.getFilingString("FilingDocumentType"),
                    item.getFilingString("FilingDocumentNumber"));
            double amount = item.getFilingDouble("FilingDocumentAmount");

            // The remaining amount is turned into text first, with a null prefix argument, because
            // it goes into a sentence resource. The plain amount stays a double for the amount
            // formatter.
            String formattedRemAmount = AmountFormatter.formatWithPrefix(item.getFilingDouble("FilingRemainingAmount"), null);
            String remainingAmount = itemView.itemView.getContext().getString(
                    R.string.filing_item_remaining_amount,
                    formattedRemAmount);

            itemView.dateFrom.setText(dateFrom);
            itemView.receiver.setText(receiver);
            itemView.documentTypeNumber.setText(documentTypeNumber);

            // The currency code comes from the current account, not from the filing item, so every
            // row in the list shows the same code.
            String currCode = AccountUtils.getCurrencyCode(AccountUtils.getCurrentAccountId());
            AmountTextFormatter.setAmountTextWithCode(itemView.amount, amount, null, currCode);
            // The remaining-amount sentence is already text, so it gets the currency code through
            // setTextWithCurrency rather than through the numeric formatter used for the amount.
            AmountTextFormatter.setTextWithCurrency(itemView.remainingAmount, remainingAmount, currCode);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the load-more layout. Every other type gets a filing row, which
        // onBindViewHolder casts to FilingViewHolder.
        if (viewType != 1) {
            return new FilingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.filing_list_item, parent, false));
        }
        return new BaseDataAdapter.LoadMoreViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_load_more, parent, false));
    }


    static class FilingViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.dateFrom)
        TextView dateFrom;
        @BindView(R.id.receiver)
        TextView receiver;
        @BindView(R.id.documentTypeNumber)
        TextView documentTypeNumber;
        @BindView(R.id.amount)
        TextView amount;
        @BindView(R.id.remainingAmount)
        TextView remainingAmount;

        FilingViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
