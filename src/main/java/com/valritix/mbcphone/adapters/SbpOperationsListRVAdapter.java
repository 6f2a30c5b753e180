/*
 * Lists SbpOperation rows under AmountGroup header rows, with a load-more row at the end while
 * loading is set. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills operation rows through their own holder and headers through
 * bindDocHeader. Header amounts use the currency of the account passed to setAccount, which must
 * be called before any header is bound.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.adapters.viewholders.SbpOperationViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.SbpOperation;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.criteria.NumberedCriteria;
import app.model.AmountGroup;

public class SbpOperationsListRVAdapter extends AbstractMergingListAdapter<Object> {

    /**
     * Supplies the currency code for header amounts; it is read on every header bind.
     */
    private NumberedCriteria account;

    public void setAccount(NumberedCriteria account) {
        this.account = account;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the last position only while the inherited loading flag is set; for
        // example, with 10 items and loading true, position 9 is the footer.
        if (position == getItemCount() - 1 && loading) {
            return 1;
        } else if (getItem(position) instanceof AmountGroup) {
            return 2;
        }
        return 0;
    }

    private void bindDocHeader(RecyclerView.ViewHolder viewHolder, int position) {
        // Throws if setAccount has not been called, because account is dereferenced here.
        final String currencyCode = AccountUtils.getCurrencyCode(account.getOffset());
        final DocItemHeaderViewHolder headerViewHolder = (DocItemHeaderViewHolder) viewHolder;
        final AmountGroup group = (AmountGroup) getItem(position);

        AmountTextFormatter.setTextOrDash(headerViewHolder.date, group.getLabel());

        final boolean hasCredit = group.hasAmountA();
        if (hasCredit) {
            // abs drops the stored sign so that the prefix alone marks direction: an amountA of
            // -150.0 is shown as 150.0 after "+".
            AmountTextFormatter.setAmountTextWithCode(headerViewHolder.credit,
                    Math.abs(group.getAmountA().doubleValue()), "+", currencyCode);
        }
        // Visibility is set on every bind, not only when an amount exists, because a recycled
        // header could otherwise still show the previous group's amount.
        headerViewHolder.credit.setVisibility(hasCredit ? View.VISIBLE : View.GONE);

        final boolean hasDebit = group.hasAmountC();
        if (hasDebit) {
            AmountTextFormatter.setAmountTextWithCode(headerViewHolder.debit,
                    Math.abs(group.getAmountC().doubleValue()), "-", currencyCode);
        }
        headerViewHolder.debit.setVisibility(hasDebit ? View.VISIBLE : View.GONE);

        // The Nat views are always hidden in this list.
        headerViewHolder.creditNat.setVisibility(View.GONE);
        headerViewHolder.debitNat.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Type 1, the load-more footer, has nothing to bind.
        switch (getItemViewType(position)) {
            // Type 0 items are cast to SbpOperation; the cast fails for any other class.
            case 0:
                ((SbpOperationViewHolder) viewHolder).bind((SbpOperation) getItem(position));
                break;
            case 2:
                bindDocHeader(viewHolder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_load_more, parent, false);
                return new BaseDataAdapter.LoadMoreViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.statement_doc_header_list_item, parent, false);
                return new DocItemHeaderViewHolder(view);
        }
        // Type 0 and any unlisted code get the operation row.
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.sbp_operation_list_item, parent, false);
        return new SbpOperationViewHolder(view);
    }

    static class DocItemHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        TextView date;

        @BindView(R.id.credit)
        TextView credit;

        @BindView(R.id.debit)
        TextView debit;

        @BindView(R.id.creditNat)
        TextView creditNat;

        @BindView(R.id.debitNat)
        TextView debitNat;

        DocItemHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
