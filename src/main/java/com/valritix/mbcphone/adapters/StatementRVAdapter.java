/*
 * Shows an account statement page by page. An optional summary row sits on top, followed by
 * statement documents and AmountGroup date headers, then an empty-message row or a load-more row.
 * setData appends each page's items and replaces the summary, and on the first page it also
 * resolves the account currency code. setFilter and setPresenter must come before the first
 * setData and any binding, because those paths read the account provider and the presenter without
 * null checks. The optional national-currency columns are shown only when the presenter's flag is
 * "1".
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.account.AmountTextFormatter;
import app.criteria.PaymentFilterParams;
import app.model.AmountGroup;
import app.request.StatementLoadTask;
import app.util.ThemeUtils;

import com.valritix.mbcphone.adapters.viewholders.StatementDocViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.StatementDoc;
import com.valritix.mbcphone.structures.StatementParams;

import java.util.ArrayList;

public class StatementRVAdapter extends AbstractMergingListAdapter<Object> {

    /**
     * Summary of the latest loaded page. While set, it occupies position 0 and shifts every item
     * down by one.
     */
    private StatementParams params;
    private PaymentFilterParams presenter;
    /**
     * Cached on the first page and used for the summary amounts; stays null if the account or its
     * currency is not found.
     */
    private String currencyCode;

    private ClientProfile accountProvider;
    /**
     * While true, getItemCount adds one trailing row.
     */
    private boolean hasLoadMore;

    private boolean isNatCurrencyEnabled() {
        return "1".equals(presenter.getNatCurrencyFlag());
    }

    public void setPresenter(PaymentFilterParams presenter) {
        this.presenter = presenter;
    }

    public void setHasLoadMore(boolean hasLoadMore) {
        this.hasLoadMore = hasLoadMore;
    }

    /**
     * Turns a loaded page into rows; data must be a StatementLoadTask.StatementPage.
     */
    @Override
    public void setData(Object data) {
        final StatementLoadTask.StatementPage statementPage = (StatementLoadTask.StatementPage) data;
        // A null list marks the first page after construction or clear(), which is when the
        // account currency is looked up.
        if (this.data == null) {
            this.data = new ArrayList<>();
            final Account account = accountProvider.getAccountById(presenter.getAccountId());
            if (account != null) {
                currencyCode = account.getCurrency() != null ? account.getCurrency().getCode() : null;
            }
        }
        hasLoadMore = true;
        if (statementPage.getItems() != null) {
            this.data.addAll(statementPage.getItems());
            // Becomes false as soon as the accumulated list holds anything. A first page of 3
            // items gives size 3 and false, while an empty first page gives size 0 and keeps the
            // extra row. If the page has no item list at all, the flag stays true.
            hasLoadMore = this.data.size() == 0;
        }
        // Each page replaces the summary, so the top row always shows the latest page's params.
        this.params = statementPage.getParams();
        notifyDataSetChanged();
    }

    @Override
    public void setFilter(ClientProfile accountProvider) {
        this.accountProvider = accountProvider;
    }

    @Override
    public void clear() {
        // Dropping params removes the summary row before the parent clears the items.
        params = null;
        super.clear();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the load-more slot and one for the summary on top of the parent's
        // count.
        int count = super.getItemCount();
        if (hasLoadMore) {
            count = count + 1;
        }
        if (params != null) {
            count = count + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (params != null) {
            if (position == 0) {
                return params;
            } else {
                // With the summary on top, position 3 returns data.get(2). A null or empty list
                // returns null for every position, which getItemViewType routes to the empty row.
                return data == null || data.isEmpty() ? null : data.get(position - 1);
            }
        } else {
            return data == null || data.isEmpty() ? null : data.get(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && params != null) {
            return 2;
        }
        // With no items, every position other than the summary becomes the empty-message row,
        // checked before the parent's type so the load-more slot is shown as the empty row too.
        if (data == null || data.size() == 0) {
            return 4;
        }
        int itemViewType = super.getItemViewType(position);
        // The parent's type 0 means an ordinary item, which becomes a date header when the item is
        // an AmountGroup and stays a document row otherwise.
        if (itemViewType == 0 && getItem(position) instanceof AmountGroup) {
            return 3;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 2: {
                bindParams((ParamsViewHolder) holder);
                break;
            }
            case 3: {
                bindDocHeader(holder, position);
                break;
            }
            case 4: {
                // The message comes from resources at bind time, not from any field of the holder.
                String emptyMessage = holder.itemView.getContext().getString(R.string.statement_empty_message);
                ((ViewHolderEmptyItem) holder).empty.setText(emptyMessage);
                break;
            }
            case 1: { // load more item
                break;
            }
            default: {
                bindDoc(holder, position);
                break;
            }
        }
    }

    /**
     * Fills the summary row from params; called only when params is non-null.
     */
    private void bindParams(ParamsViewHolder holder) {

        // Theme colors with fallback resources. The first is passed before the second to the
        // two-color balance formatter.
        int primaryTextColor = ThemeUtils.resolveThemeColor(holder.credit.getContext(), R.string.key_primaryTextColor, R.color.primary_text_color);
        int secondaryTextColor = ThemeUtils.resolveThemeColor(holder.credit.getContext(), R.string.key_secondaryTextColor, R.color.secondary_text_color);

        AmountTextFormatter.setAmountWithDecimalColors(holder.outgoingRest, params.getClosingBalance(), null, currencyCode, primaryTextColor, secondaryTextColor);
        AmountTextFormatter.setAmountWithDecimalColors(holder.incomingRest, params.getOpeningBalance(), null, currencyCode, primaryTextColor, secondaryTextColor);
        // Sums get explicit "+" and "-" prefixes, while the balances are formatted without one.
        AmountTextFormatter.setAmountTextWithCode(holder.credit, params.getCreditSum(), "+", currencyCode);
        AmountTextFormatter.setAmountTextWithCode(holder.debit, params.getDebitSum(), "-", currencyCode);

        int visibility;

        // National amounts are formatted only when the flag is "1"; otherwise the four views are
        // simply hidden.
        if (isNatCurrencyEnabled()) {
            visibility = View.VISIBLE;
            AmountTextFormatter.setAmountWithDecimalColors(holder.outgoingRestNat, params.getOutgoingAmount(), null, Currency.NATIONAL.getCode(), primaryTextColor, secondaryTextColor);
            AmountTextFormatter.setAmountWithDecimalColors(holder.incomingRestNat, params.getIncomingAmount(), null, Currency.NATIONAL.getCode(), primaryTextColor, secondaryTextColor);
            AmountTextFormatter.setAmountText(holder.creditNat, params.getCreditTotal(), "+", Currency.NATIONAL);
            AmountTextFormatter.setAmountText(holder.debitNat, params.getDebitTotal(), "-", Currency.NATIONAL);
        } else {
            visibility = View.GONE;
        }

        // Visibility is set on every bind, so a recycled summary row never keeps columns from an
        // earlier flag value.
        holder.outgoingRestNat.setVisibility(visibility);
        holder.incomingRestNat.setVisibility(visibility);
        holder.creditNat.setVisibility(visibility);
        holder.debitNat.setVisibility(visibility);
    }

    /**
     * The account currency is looked up again on each bind; a missing account gives a null
     * currency for the amount formatter.
     */
    private void bindDocHeader(RecyclerView.ViewHolder holder, int position) {
        final Account account = accountProvider.getAccountById(presenter.getAccountId());
        final Currency currency = account != null ? account.getCurrency() : null;
        DocItemHeaderViewHolder docHolder = (DocItemHeaderViewHolder) holder;
        AmountGroup item = (AmountGroup) getItem(position);

        AmountTextFormatter.setTextOrDash(docHolder.date, item.getLabel());
        int creditVisibility = View.GONE;
        // Amounts are shown as absolute values so the sign comes only from the prefix. An amountA
        // of -150.0 is shown as 150 with a "+" prefix.
        if (item.hasAmountA()) {
            AmountTextFormatter.setAmountText(docHolder.credit, Math.abs(item.getAmountA().doubleValue()), "+", currency);
            creditVisibility = View.VISIBLE;
        }
        docHolder.credit.setVisibility(creditVisibility);

        int debitVisibility = View.GONE;
        if (item.hasAmountC()) {
            AmountTextFormatter.setAmountText(docHolder.debit, Math.abs(item.getAmountC().doubleValue()), "-", currency);
            debitVisibility = View.VISIBLE;
        }
        docHolder.debit.setVisibility(debitVisibility);

        // Both flags are reset before the national pair, so with the flag off those views are
        // hidden even if the header carries amounts B and D.
        creditVisibility = View.GONE;
        debitVisibility = View.GONE;
        if (isNatCurrencyEnabled()) {
            if (item.hasAmountB()) {
                AmountTextFormatter.setAmountText(docHolder.creditNat, Math.abs(item.getAmountB().doubleValue()), "+", Currency.NATIONAL);
                creditVisibility = View.VISIBLE;
            }
            if (item.hasAmountD()) {
                AmountTextFormatter.setAmountText(docHolder.debitNat, Math.abs(item.getAmountD().doubleValue()), "-", Currency.NATIONAL);
                debitVisibility = View.VISIBLE;
            }
        }
        docHolder.creditNat.setVisibility(creditVisibility);
        docHolder.debitNat.setVisibility(debitVisibility);

    }

    /**
     * Hands the document, the account currency (null when the account is unknown) and the national
     * flag to the document holder, which draws the row.
     */
    private void bindDoc(RecyclerView.ViewHolder holder, int position) {
        final Account account = accountProvider.getAccountById(presenter.getAccountId());
        final StatementDocViewHolder vh = (StatementDocViewHolder) holder;
        StatementDoc item = (StatementDoc) getItem(position);
        vh.bind(item, account != null ? account.getCurrency() : null, isNatCurrencyEnabled());
    }

    /**
     * The types match getItemViewType: 1 load-more, 2 summary, 3 date header, 4 empty message, and
     * anything else a document.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: { // LOAD_MORE_HOLDER
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_load_more, parent, false);
                return new BaseDataAdapter.LoadMoreViewHolder(view);
            }
            case 2: { // PARAMS_HOLDER
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.statement_doc_params_list_item, parent, false);
                return new ParamsViewHolder(view);
            }
            case 3: { // DOC_HEADER_HOLDER
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.statement_doc_header_list_item, parent, false);
                return new DocItemHeaderViewHolder(view);
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.statement_list_item_empty, parent, false);
                return new ViewHolderEmptyItem(view);
            }
            default: { // DOC_HOLDER
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.statement_doc_list_item, parent, false);
                return new StatementDocViewHolder(view);
            }
        }
    }

    /**
     * Its fields are filled by the matching _ViewBinding class when ButterKnife.bind runs in the
     * constructor.
     */
    static class DocItemHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        TextView date;

        @BindView(R.id.credit)
        TextView credit;

        @BindView(R.id.creditNat)
        TextView creditNat;

        @BindView(R.id.debit)
        TextView debit;

        @BindView(R.id.debitNat)
        TextView debitNat;

        DocItemHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Filled by ButterKnife.bind through its _ViewBinding class; onBindViewHolder sets the text.
     */
    static class ViewHolderEmptyItem extends RecyclerView.ViewHolder {
        @BindView(R.id.statement_empty)
        TextView empty;

        ViewHolderEmptyItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Filled in its constructor through ButterKnife.bind. The four Nat views are toggled together
     * by bindParams.
     */
    static class ParamsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.outgoing_rest)
        TextView outgoingRest;

        @BindView(R.id.outgoing_rest_nat)
        TextView outgoingRestNat;

        @BindView(R.id.incoming_rest)
        TextView incomingRest;

        @BindView(R.id.incoming_rest_nat)
        TextView incomingRestNat;

        @BindView(R.id.credit)
        TextView credit;

        @BindView(R.id.creditNat)
        TextView creditNat;

        @BindView(R.id.debit)
        TextView debit;

        @BindView(R.id.debitNat)
        TextView debitNat;

        ParamsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
