/*
 * Shows one statement document in a list: the masked document number, the record id, the message,
 * a signed amount in the caller's currency, and a grey second amount in the national currency.
 * Unlike the other holders, bind receives the currency and whether to show the second amount from
 * its caller.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.StatementDoc;

public class StatementDocViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.account)
    public TextView account;

    @BindView(R.id.customer)
    public TextView customer;

    @BindView(R.id.ground)
    public TextView ground;

    @BindView(R.id.amount)
    public TextView amount;

    @BindView(R.id.amountNat)
    public TextView amountNat;

    public StatementDocViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(StatementDoc statementDoc, Currency currency, boolean showAmountNat) {

        String documentNumber = statementDoc.getDocumentNumber();
        String recordId = statementDoc.getRecordId();
        String message = statementDoc.getMessage();
        double docSum = statementDoc.getAmount();
        int docStatus = statementDoc.getStatus();
        double amountNatVal = statementDoc.getFee();

        // The document number is masked in the middle, and the record id is shown in the customer
        // view.
        account.setText(AccountUtils.maskMiddle(documentNumber, false));
        customer.setText(recordId);
        ground.setText(message);
        // docStatus goes to setSignedAmount in the same slot where SbpOperationViewHolder passes 0
        // or 1.
        AmountTextFormatter.setSignedAmount(amount, docStatus, docSum, currency);
        // The second amount comes from getFee and is always formatted in Currency.NATIONAL with
        // the text_gray colour.
        AmountTextFormatter.setAmountTextColored(amountNat,
                amountNatVal, null, Currency.NATIONAL, R.color.text_gray);

        // INVISIBLE rather than GONE keeps the space for amountNat in the layout when it is
        // hidden.
        amountNat.setVisibility(showAmountNat ? View.VISIBLE : View.INVISIBLE);

    }

}
