/*
 * Lists account restrictions from BaseDataAdapter's data, with a load-more row as view type 1.
 * onCreateViewHolder inflates a restriction row for any other type. bindItem reads the item's
 * keyed fields to build the status, organization, number-and-date and amount texts.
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
import app.account.DateUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.RestrictionItem;

public class RestrictionsListRVAdapter extends BaseDataAdapter<RestrictionItem> {

    // View type 1 is the load-more row, any other type is a restriction item
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only type 1 is skipped. Every other type is cast to RestrictionViewHolder, which matches
        // the default branch of onCreateViewHolder.
        final int viewType = getItemViewType(position);

        if (viewType != 1) {
            bindItem((RestrictionViewHolder) holder, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v;
        switch (viewType) {
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.restriction_list_item, parent, false);
                return new RestrictionsListRVAdapter.RestrictionViewHolder(v);
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_load_more, parent, false);
                return new LoadMoreViewHolder(v);
        }

    }

    /**
     * All four texts are set on each bind, in both amount branches, so a recycled row never keeps
     * a previous restriction's values.
     */
    private void bindItem(final RestrictionsListRVAdapter.RestrictionViewHolder holder, final int position) {
        final RestrictionItem item = getItem(position);

        final String restrictionOrgName = item.getStringOrEmpty("RestrictionOrganizationName");
        final String restrictionDate = DateUtils.formatDateOrPlaceholder(item.getLongOrNull("RestrictionDate"));
        final String restrictionNumber = item.getStringOrEmpty("RestrictionNumber");
        // The format resource receives the restriction number as its first argument and the date
        // text as its second.
        final String description = holder.itemView.getContext().getString(R.string.restriction_item_description, restrictionNumber, restrictionDate);

        // Only the exact string "1" shows restriction_valid; any other value, for example "0" or
        // "2", shows restriction_removed.
        final int statusResId = "1".equals(item.getStringOrEmpty("RestrictionActionStatus"))
                ? R.string.restriction_valid
                : R.string.restriction_removed;

        // When this flag is "1", the amount text is replaced by a fixed all-funds label and
        // RestrictionAmount is not read.
        final boolean allAmount = "1".equals(item.getStringOrEmpty("RestrictionLimitAmountAllFunds"));

        holder.status.setText(statusResId);
        holder.organizationName.setText(restrictionOrgName);
        holder.dateNumber.setText(description);
        if (allAmount) {
            holder.amount.setText(R.string.restriction_all_account_funds_text);
        } else {
            double amount = item.getDoubleOrZero("RestrictionAmount");
            // null means no sign prefix. The amount is in the default currency; its account-currency
            // twin is RestrictionAmountAccCurrency.
            AmountTextFormatter.setAmountText(holder.amount, amount, null, Currency.DEFAULT);
        }

    }

    static class RestrictionViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.status)
        TextView status;

        @BindView(R.id.organizationName)
        TextView organizationName;

        @BindView(R.id.dateNumber)
        TextView dateNumber;

        @BindView(R.id.amount)
        TextView amount;

        RestrictionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
