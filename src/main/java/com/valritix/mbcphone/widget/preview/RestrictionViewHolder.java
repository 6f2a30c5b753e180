/*
 * Shows one account restriction in a preview: the constructor clears the given container, inflates
 * restriction_view_layout without attaching it and binds the annotated fields, then
 * bindRestriction copies a RestrictionItem's values into those views. The container only supplies
 * layout parameters and is left empty, so the caller must add rootView to it for anything to
 * appear. All values are read from the item by string keys and formatted before any view is
 * written.
 */
package com.valritix.mbcphone.widget.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.account.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.RestrictionItem;
import com.valritix.mbcphone.view.TextViewMasked;

/**
 * Fields are public and filled by ButterKnife.bind in the constructor; rootView is the only field
 * set directly.
 */
public class RestrictionViewHolder {
    /**
     * The inflated restriction layout; it is not attached to any parent by this class.
     */
    public View rootView;
    @BindView(R.id.restriction_number)
    public TextView number;
    @BindView(R.id.dateFrom)
    public TextView dateFrom;
    @BindView(R.id.restriction_organization_name)
    public TextView organizationName;
    @BindView(R.id.restriction_type)
    public TextView type;
    @BindView(R.id.restriction_date_receipt_to_bank)
    public TextView dateReceiptToBank;
    /**
     * account is a TextViewMasked and is written through setTextMasked rather than setText.
     */
    @BindView(R.id.restriction_account)
    public TextViewMasked account;
    @BindView(R.id.restriction_amount_acc_currency)
    public TextView amountAccCurrency;
    @BindView(R.id.restriction_amount)
    public TextView amount;
    @BindView(R.id.restriction_release_date)
    public TextView releaseDate;
    @BindView(R.id.restriction_creditor_name)
    public TextView creditorName;
    @BindView(R.id.restriction_cancellation_decision_number)
    public TextView cancellationDecisionNumber;
    @BindView(R.id.restriction_ground)
    public TextView ground;
    @BindView(R.id.restriction_action_status)
    public TextView actionStatus;
    @BindView(R.id.restriction_date_install)
    public TextView dateInstall;


    public RestrictionViewHolder(ViewGroup itemViewsContainer) {
        // Any views already in the container are removed first; since rootView is not added below,
        // the container ends up empty.
        itemViewsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemViewsContainer.getContext());
        // attachToRoot is false: the container provides layout params for inflation, but rootView
        // is not added to it.
        rootView = inflater.inflate(R.layout.restriction_view_layout, itemViewsContainer, false);
        // Must run after rootView exists; it fills each @BindView field from rootView, so a
        // missing id fails here rather than later in bindRestriction.
        ButterKnife.bind(this, rootView);
    }

    /**
     * Formats all texts first, then writes the views in order; the only branch is how the two
     * amount views are filled.
     */
    public void bindRestriction(RestrictionItem restrictionItem) {
        Context viewContext = rootView.getContext();

        // The restriction number goes into the restriction_title template, and the restriction
        // date into document_date_template.
        String numberText = viewContext.getString(R.string.restriction_title, restrictionItem.getStringOrEmpty("RestrictionNumber"));
        String dateFromText = viewContext.getString(R.string.document_date_template, DateUtils.formatDateOrPlaceholder(restrictionItem.getLongOrNull("RestrictionDate")));

        String dateReceiptToBankText = DateUtils.formatDateOrPlaceholder(restrictionItem.getLongOrNull("RestrictionDateReceiptToBank"));

        // Only the exact string "1" selects all-funds mode; "0", an empty value or any other text
        // shows numeric amounts instead.
        boolean restrictionLimitAmountAllFunds = "1".equals(restrictionItem.getStringOrEmpty("RestrictionLimitAmountAllFunds"));

        String dateInstallText = DateUtils.formatDateOrPlaceholder(restrictionItem.getLongOrNull("RestrictionDateInstall"));
        String releaseDateText = DateUtils.formatDateOrPlaceholder(restrictionItem.getLongOrNull("RestrictionReleaseDate"));
        // Status follows the same rule: "1" maps to restriction_valid, and any other value,
        // including an empty one, to restriction_removed.
        int actionStatusTextId = ("1".equals(restrictionItem.getStringOrEmpty("RestrictionActionStatus"))) ? R.string.restriction_valid : R.string.restriction_removed;

        number.setText(numberText);
        dateFrom.setText(dateFromText);
        organizationName.setText(restrictionItem.getStringOrEmpty("RestrictionOrganizationName"));
        type.setText(restrictionItem.getStringOrEmpty("RestrictionType"));
        dateReceiptToBank.setText(dateReceiptToBankText);
        account.setTextMasked(restrictionItem.getStringOrEmpty("RestrictionAccount"));

        // In all-funds mode both amount views show the same fixed string and no amount or currency
        // keys are read.
        if (restrictionLimitAmountAllFunds) {
            this.amount.setText(R.string.restriction_all_account_funds_text);
            this.amountAccCurrency.setText(R.string.restriction_all_account_funds_text);
        } else {
            // amountAccCurrency is labelled with RestrictionAccCurrCode, the account's currency.
            // amount is labelled with the default currency title.
            Currency title = Currency.DEFAULT;
            // The account currency is handed over as a raw code string to setAmountTextWithCode,
            // whereas amount below takes a Currency object.
            String amountCurrency = restrictionItem.getStringOrEmpty("RestrictionAccCurrCode");
            double amountNumberAccCurrency = restrictionItem.getDoubleOrZero("RestrictionAmountAccCurrency");
            AmountTextFormatter.setAmountTextWithCode(amountAccCurrency, amountNumberAccCurrency, null, amountCurrency);

            double amountNumber = restrictionItem.getDoubleOrZero("RestrictionAmount");
            AmountTextFormatter.setAmountText(amount, amountNumber, null, title);
        }
        creditorName.setText(restrictionItem.getStringOrEmpty("RestrictionCreditorName"));
        ground.setText(restrictionItem.getStringOrEmpty("RestrictionGround"));
        dateInstall.setText(dateInstallText);
        releaseDate.setText(releaseDateText);
        cancellationDecisionNumber.setText(restrictionItem.getStringOrEmpty("RestrictionCancellationDecisionNumber"));
        // actionStatus receives a string resource id, so the text is resolved from resources when
        // it is set.
        actionStatus.setText(actionStatusTextId);
    }
}
