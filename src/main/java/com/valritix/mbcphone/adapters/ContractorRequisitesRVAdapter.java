/*
 * Shows correspondent requisites as cards, each with an account number and a bank name. The list
 * comes in through setCorrespondents. Label and card background colors are worked out once from
 * the theme when the adapter is attached, then applied on every bind. Rows are inflated from one
 * card layout, and their views are bound through ButterKnife.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class ContractorRequisitesRVAdapter extends RecyclerView.Adapter<ContractorRequisitesRVAdapter.RequisitesViewHolder> {

    /**
     * The list is stored as given. setCorrespondents does not notify the RecyclerView, so the
     * caller must call a notify method after changing it.
     */
    private List<RemoteCorresp> correspondents;

    /**
     * Both colors stay 0 until onAttachedToRecyclerView runs with the RecyclerView, and every card bound afterwards uses
     * the same pair.
     */
    private int labelTextColor;
    private int cardBackgroundColor;

    @Override
    public RequisitesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contractor_requisites_card_item, parent, false);
        return new RequisitesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RequisitesViewHolder holder, int position) {
        RemoteCorresp corresp = correspondents.get(position);

        holder.labelAccount.setTextColor(labelTextColor);
        holder.account.setText(corresp.getAccountNumber());

        // The item view is cast to MaterialCardView below, so the root of
        // contractor_requisites_card_item must be a MaterialCardView or binding throws
        // ClassCastException.
        holder.labelBankName.setTextColor(labelTextColor);
        holder.bankName.setText(corresp.getBankName());

        ((MaterialCardView) holder.itemView).setCardBackgroundColor(cardBackgroundColor);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setCorrespondents, gives an empty list instead of an
        // exception.
        return correspondents != null ? correspondents.size() : 0;
    }

    public void setCorrespondents(List<RemoteCorresp> correspondents) {
        this.correspondents = correspondents;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Both derived colors start from one theme color, read under key_topPanelLabelTextColor
        // with actionbar_text_color as fallback. The card background is that color with alpha
        // factor 0.2, and the labels are that color with brightness adjusted by 0.15.
        int textColor = ThemeUtils.resolveThemeColor(
                recyclerView.getContext(),
                R.string.key_topPanelLabelTextColor,
                R.color.actionbar_text_color
        );
        cardBackgroundColor = ThemeUtils.withAlpha(textColor, 0.2F);
        labelTextColor = ThemeUtils.adjustColorBrightness(textColor, 0.15F);
    }

    /**
     * ButterKnife.bind fills the fields in the constructor, so they are non-null from creation on.
     */
    static class RequisitesViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.label_account)
        TextView labelAccount;
        @BindView(R.id.account)
        TextView account;
        @BindView(R.id.label_bank_name)
        TextView labelBankName;
        @BindView(R.id.bank_name)
        TextView bankName;

        RequisitesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
