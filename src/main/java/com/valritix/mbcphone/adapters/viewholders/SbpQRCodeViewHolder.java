/*
 * Shows one QR code in a list: its creation time, QR name, merchant name, amount, and a status
 * with a tinted indicator. It also shows the account when the customer has several rouble
 * accounts. bind reads the petition's fields and the foreground client profile on every call, then
 * writes every view bound in the constructor.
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
import app.account.DateUtils;
import app.account.StatusColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CreateQRCodePetition;

/**
 * Представление qr-кода в списке
 */
public class SbpQRCodeViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.date)
    public TextView date;

    @BindView(R.id.qr_name)
    public TextView qrName;

    @BindView(R.id.tsp_name)
    public TextView tspName;

    @BindView(R.id.amount)
    public TextView amount;

    @BindView(R.id.status)
    public TextView status;

    @BindView(R.id.status_indicator)
    public ImageView statusIndicator;

    @BindView(R.id.account)
    public TextView account;


    public SbpQRCodeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(CreateQRCodePetition petition) {

        Long dateTime = petition.getLongValue("DateTimeQRCreate");
        // A null DateTimeQRCreate shows "--:--". Otherwise the value is formatted as an HH:mm:ss
        // time, with no date part.
        String dateStr = dateTime != null ? DateUtils.formatDate(dateTime, "HH:mm:ss") : "--:--";

        String qrNamestr = petition.getStringValue("QrcName");
        String merchantName = petition.getStringValue("MerchantName");
        String merchantRegName = petition.getStringValue("MerchantRegName");
        // MerchantName is used when present. An empty or null MerchantName falls back to
        // MerchantRegName.
        String tspNameStr = TextUtils.isEmpty(merchantName) ? merchantRegName : merchantName;
        double amountNum = petition.getDouble("Amount");
        String amountCurr = petition.getStringValue("CurrCode");
        String state = petition.getStringValue("State");
        // The status text and colour both depend on the numeric status together with the State
        // field.
        String statusStr = CreateQRCodePetition.getStatusText(itemView.getContext(), petition.getStatus(), state);
        int statusColor = StatusColors.getDocStatusBgColorForCode(itemView.getContext(), petition.getStatus(), state);
        String accountArg = petition.getStringValue("Account");
        // The profile is fetched on every bind, so the account rule below uses the accounts that
        // exist at bind time.
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getProfile();
        // The filter receives the petition's customer record id, both rouble codes, and the array
        // {0, 4}.
        String[] currRub = new String[]{"RUR", "RUB"};
        // Счёт показывается, только если у клиента несколько рублёвых счетов
        String accountStr = profile.filterAccounts(petition.getCustomerBankRecordID(), currRub,
                new int[]{0, 4}).size() > 1 ? AccountUtils.maskMiddle(accountArg, false) : null;
        String qrType = petition.getStringValue("QrcType");

        date.setText(dateStr);
        qrName.setText(qrNamestr);
        tspName.setText(tspNameStr);
        AmountTextFormatter.setAmountTextWithCode(amount, amountNum, null, amountCurr);
        // A zero or negative amount hides the view. For example, 0.0 is hidden and 150.5 is shown.
        amount.setVisibility(Double.compare(amountNum, 0) > 0
                ? View.VISIBLE
                : View.GONE);
        status.setText(statusStr);
        // The status is shown only for QR type "02", and the indicator copies that visibility on
        // the next lines.
        status.setVisibility("02".equals(qrType) ? View.VISIBLE : View.GONE);
        BitmapUtils.tintDrawable(statusIndicator.getDrawable(), statusColor);
        statusIndicator.setVisibility(status.getVisibility());
        // A null accountStr clears any text left from an earlier bind, but the account view itself
        // stays visible.
        account.setText(accountStr);
    }

}
