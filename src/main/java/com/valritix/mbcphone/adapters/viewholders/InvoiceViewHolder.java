/*
 * Shows one invoice in a list as the payer name, the amount in the national currency, and a line
 * that joins the document number and date. bind reads the invoice's named fields and fills the
 * views bound in the constructor.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountTextFormatter;
import app.account.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.Invoice;
import com.valritix.mbcphone.view.TextViewMasked;

/**
 * Представление счета в списке
 */
public class InvoiceViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.payer)
    public TextView payer;

    @BindView(R.id.dateNumber)
    public TextView dateNumber;

    @BindView(R.id.amount)
    public TextViewMasked amount;

    public InvoiceViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Invoice invoice) {

        String payerName = invoice.getStringValue("PayerName");
        double docSum = invoice.getDoubleValue("DocSum");
        String docNumber = invoice.getStringValue("DocumentNumber");
        // The raw DocumentDate value goes through DateUtils before it is placed into the
        // document_date_number string.
        String docDate = DateUtils.formatDateOrPlaceholder(invoice.getLongValue("DocumentDate"));

        payer.setText(payerName);
        // The amount is always shown in Currency.NATIONAL, and the invoice's own currency is never
        // read.
        AmountTextFormatter.setAmountText(amount, docSum, null, Currency.NATIONAL);

        Context context = payer.getContext();
        // The format arguments are passed as the number first and the date second.
        dateNumber.setText(context.getString(R.string.document_date_number, docNumber, docDate));

    }
}
