/*
 * Shows one corporate card's details. The constructor inflates corp_card_view_layout and binds its
 * fields through ButterKnife. bind then copies values from a CorpCard and looks up the card's
 * branch in the ClientProfile for the BIC and short name. The account number, balance and blocked
 * funds go to masked text views.
 */
package com.valritix.mbcphone.widget.preview;

import app.account.DateUtils;
import app.ui2.CurrencyCodes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.TextViewMasked;

public class CorpCardViewHolder {
    @BindView(R.id.card_number_masked)
    public TextView cardNumberMasked;

    @BindView(R.id.type)
    public TextView type;

    @BindView(R.id.status)
    public TextView status;

    @BindView(R.id.expiry_date)
    public TextView expiryDate;

    @BindView(R.id.owner_name)
    public TextView ownerName;

    @BindView(R.id.owner_name_embossed)
    public TextView ownerNameEmbossed;

    @BindView(R.id.currency)
    public TextView currency;

    @BindView(R.id.account)
    public TextViewMasked account;

    @BindView(R.id.bic)
    public TextView bic;

    @BindView(R.id.branch_name)
    public TextView branchName;

    @BindView(R.id.balance)
    public TextViewMasked balance;

    @BindView(R.id.blocked_funds)
    public TextViewMasked blockedFunds;

    public View rootView;

    public CorpCardViewHolder(ViewGroup parent) {
        // The layout is inflated without attaching it to parent, so the caller adds rootView.
        rootView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.corp_card_view_layout, parent, false);
        ButterKnife.bind(this, rootView);
    }

    public void bind(CorpCard itemInContext, ClientProfile clientProfile) {

        cardNumberMasked.setText(itemInContext.getString("CardNumberMasked"));
        type.setText(itemInContext.getString("Type"));
        status.setText(itemInContext.getString("StatusName"));

        Long expireDate = itemInContext.getLong("ExpiryDate");
        expiryDate.setText(DateUtils.formatMonthYearSlash(expireDate));

        ownerName.setText(itemInContext.getString("OwnerName"));
        ownerNameEmbossed.setText(itemInContext.getString("OwnerNameEmbossed"));

        String currCodeNumber = itemInContext.getString("CurrCode");
        // When CurrencyCodes returns no sign for the code, the raw CurrCode string is shown
        // instead.
        String currSign = CurrencyCodes.getInstance().getNumberByCode(currCodeNumber);
        currency.setText(currSign != null ? currSign : currCodeNumber);
        account.setTextMasked(itemInContext.getString("AccountNumber"));

        // bind needs the branch record to exist: a null result from getBranch throws
        // NullPointerException on the next line.
        Branch branch = clientProfile.getBranch(itemInContext.getString("BranchBankRecordID"));
        bic.setText(branch.getBic());
        branchName.setText(branch.getNameShort());

        // Balance and blocked funds are passed as raw doubles, and no currency is attached to
        // either.
        double balanceSum = itemInContext.getDouble("Balance");
        balance.setTextMasked(balanceSum);

        blockedFunds.setTextMasked(itemInContext.getDouble("BlockedFunds"));
    }
}
