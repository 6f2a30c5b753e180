/*
 * Shows one currency transfer in a list: the masked payer account, the beneficiary, the payment
 * details, a status label with a tinted indicator, and the amount with its currency. bind first
 * reads every value from the transfer's named fields, then writes them to the views bound in the
 * constructor.
 */
package com.valritix.mbcphone.adapters.viewholders;

import app.util.BitmapUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.account.StatusColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CurTransfer;
import com.valritix.mbcphone.view.TextViewMasked;

import app.ui2.CurrencyCodes;

/**
 * Представление валютного перевода в списке
 */
public class CurTransferViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.account)
    public TextView account;

    @BindView(R.id.customer)
    public TextView customer;

    @BindView(R.id.ground)
    public TextView ground;

    @BindView(R.id.status)
    public TextView status;

    @BindView(R.id.status_indicator)
    public ImageView statusIndicator;

    @BindView(R.id.amount)
    public TextViewMasked amount;

    public CurTransferViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(CurTransfer curTransfer) {

        // This value comes from the PayerAccount field, and it is masked in the middle before
        // display.
        String payeeBill = curTransfer.getStringValue("PayerAccount");
        double amtUpd = curTransfer.getDoubleValue("AmountTrans");
        String currencyCode = curTransfer.getStringValue("CurrTransISOCode");
        // When CurrTransISOCode is empty or null, the currency comes from looking up CurrCode
        // through CurrencyCodes.getNumberByCode.
        if (TextUtils.isEmpty(currencyCode)) {
            currencyCode = CurrencyCodes.getInstance().getNumberByCode(curTransfer.getStringValue("CurrCode"));
        }
        String benefName = curTransfer.getStringValue("BenefName");
        String paymentDetails = curTransfer.getStringValue("PaymentDetails");
        // The label combines the status with the document's type name, but the colour on the next
        // line depends on the status alone.
        String statusText = StatusColors.getStatusLabelWithSuffix(curTransfer.getStatus(), curTransfer.getTypeName());
        int statusColor = StatusColors.getDocStatusBgColor(itemView.getContext(), curTransfer.getStatus());

        account.setText(AccountUtils.maskMiddle(payeeBill, false));
        customer.setText(benefName);
        ground.setText(paymentDetails);
        status.setText(statusText);

        // This colours the drawable the indicator already holds; no new image is set.
        BitmapUtils.tintDrawable(statusIndicator.getDrawable(), statusColor);

        // The amount is written last, using either the ISO code or the fallback found above.
        AmountTextFormatter.setAmountTextWithCode(amount, amtUpd, "-", currencyCode);
    }

}
