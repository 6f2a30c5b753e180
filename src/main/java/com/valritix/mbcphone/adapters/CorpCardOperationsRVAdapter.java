/*
 * Lists corporate card operations mixed with date header rows on top of BaseDataAdapter, whose
 * items are either CorpCardOperation or AmountGroup. getItemViewType tells them apart by runtime
 * type and, while loading, reserves the last position for a load-more row. onCreateViewHolder and
 * onBindViewHolder switch on that same type. Operation rows format their amount in each
 * operation's own card currency, while headers use the currency code set on the adapter.
 */
package com.valritix.mbcphone.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountTextFormatter;
import app.account.PaymentFormatUtils;
import app.model.AmountGroup;
import app.ui2.CurrencyCodes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CorpCardOperation;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.view.TextViewMasked;

public class CorpCardOperationsRVAdapter extends BaseDataAdapter<Object> {

    /**
     * Pixel size of page_side_margin, read when the adapter is attached. Headers created before
     * that get margins of 0.
     */
    private int sideMargin;
    /**
     * Currency for the header totals. Operation rows read their own code and do not use this
     * field.
     */
    private String currencyCode;

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    // 0 - operation, 1 - load more, 3 - date header
    @Override
    public int getItemViewType(int position) {
        // The loading check comes first, so while loading, the last position is always the
        // load-more row.
        if (position == getItemCount() - 1 && loading) {
            return 1;
        }

        if (getItem(position) instanceof AmountGroup) {
            return 3;
        }

        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Resources resources = recyclerView.getResources();
        sideMargin = resources.getDimensionPixelSize(R.dimen.page_side_margin);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                CorpCardOperation corpCardOperation = (CorpCardOperation) getItem(position);
                CorpCardOperationViewHolder holder = (CorpCardOperationViewHolder)  viewHolder;
                String outletName = corpCardOperation.getString("OutletName");
                String operationName = corpCardOperation.getString("Description");
                double rawAmount = corpCardOperation.getDouble("AmountInCardCurrency");
                // This local shadows the field, so each operation is formatted in its own
                // CardCurrCode.
                String currencyCode = corpCardOperation.getString("CardCurrCode");
                // A code that CurrencyCodes does not know gives null, which leads to the
                // unformatted branch below.
                String currencyNumber = CurrencyCodes.getInstance().getNumberByCode(currencyCode);
                // The sign comes from OperationType through codeToIndex, and the amount is passed
                // as its absolute value, so only signType decides the sign shown. For example,
                // -150.0 is formatted from 150.0.
                int signType = PaymentFormatUtils.codeToIndex(corpCardOperation.getString("OperationType"));

                holder.outletName.setText(outletName);
                holder.operationDesc.setText(operationName);

                if (currencyNumber != null) {
                    Currency currency = new Currency(currencyNumber, currencyCode);
                    AmountTextFormatter.setSignedAmount(holder.amount, signType, Math.abs(rawAmount), currency);
                } else {
                    // Without a currency number, the raw value is shown masked with its stored
                    // sign.
                    holder.amount.setTextMasked(rawAmount);
                }
                break;
            }
            case 3: {
                AmountGroup amountGroup = (AmountGroup) getItem(position);
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                int debitVisibility, creditVisibility;

                // AmountC goes to the debit view as its absolute value with a "-" prefix, so 250
                // and -250 are both passed as 250.
                if (amountGroup.hasAmountC()) {
                    debitVisibility = View.VISIBLE;
                    AmountTextFormatter.setAmountTextWithCode(holder.debit, Math.abs(amountGroup.getAmountC().doubleValue()), "-", currencyCode);
                } else {
                    debitVisibility = View.GONE;
                }

                if (amountGroup.hasAmountA()) {
                    creditVisibility = View.VISIBLE;
                    // AmountA goes to the credit view with a "+" prefix, passed as returned
                    // without taking its absolute value.
                    AmountTextFormatter.setAmountTextWithCode(holder.credit, amountGroup.getAmountA(), "+", currencyCode);
                } else {
                    creditVisibility = View.GONE;
                }

                holder.date.setText(amountGroup.getLabel());
                // Both visibilities are set on every bind because header rows are recycled.
                holder.debit.setVisibility(debitVisibility);
                holder.credit.setVisibility(creditVisibility);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_load_more, parent, false);
                return new BaseDataAdapter.LoadMoreViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.documents_header_list_item, parent, false);
                // Only header rows get side margins. The cast in applySideMargins holds because
                // inflating with the RecyclerView as parent gives the view
                // RecyclerView.LayoutParams.
                applySideMargins(view);
                return new HeaderViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.corp_card_operation_list_item, parent, false);
                return new CorpCardOperationViewHolder(view);
        }
    }

    /**
     * Edits the view's existing layout params in place and sets only the left and right margins.
     */
    private void applySideMargins(View view) {
        RecyclerView.LayoutParams layoutParams =
                (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.credit)
        TextViewMasked credit;
        @BindView(R.id.debit)
        TextViewMasked debit;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class CorpCardOperationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.outlet_name)
        TextView outletName;

        @BindView(R.id.operation_desc)
        TextView operationDesc;

        @BindView(R.id.amount)
        TextViewMasked amount;

        CorpCardOperationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
