/*
 * Shows one SBP payment in a list. The title is the receiver PAM, the phone line is the receiver
 * id, and the row also holds the amount with its currency, the ground, a marker for the
 * SystemFastPayBack type, and a status label with a tinted indicator. bind reads all values before
 * writing them to the views bound in the constructor.
 */
package com.valritix.mbcphone.adapters.viewholders;

import app.util.BitmapUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountTextFormatter;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.SbpPayment;

/**
 * Представление платежа СБП в списке
 */
public class SbpPaymentViewHolder extends RecyclerView.ViewHolder {

    /**
     * pickIcon is bound, but bind never sets it.
     */
    @BindView(R.id.pick_icon)
    public ImageView pickIcon;

    /**
     * Looked up with R.id.title, not the app's R. The binding class uses the same id,
     * so the two must change together.
     */
    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.phone_number)
    public TextView phoneNumber;

    @BindView(R.id.amount)
    public TextView amount;

    @BindView(R.id.ground)
    public TextView ground;

    /**
     * Any view type in the layout fits this field, since bind only changes its visibility.
     */
    @BindView(R.id.operation_type)
    public View operationType;

    @BindView(R.id.status_indicator)
    public ImageView statusIndicator;

    @BindView(R.id.status)
    public TextView status;

    public SbpPaymentViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(SbpPayment payment) {

        String receiverPAM = payment.getStringValue("ReceiverPAM");
        String receiverID = payment.getStringValue("ReceiverID");
        // ReceiverID passes through normalizePhoneIfPlus before it fills the phone line.
        String phone = PaymentFormatUtils.normalizePhoneIfPlus(receiverID);
        // The amount is read with getFieldDouble, unlike the getStringValue calls around it.
        double amountVal = payment.getFieldDouble("Amount");
        String currency = payment.getStringValue("CurrCode");
        String ground = payment.getStringValue("Ground");
        String statusText = StatusColors.getStatusLabelWithSuffix(payment.getStatus(), payment.getTypeName());
        int statusColor = StatusColors.getDocStatusBgColor(itemView.getContext(), payment.getStatus());

        title.setText(receiverPAM);
        phoneNumber.setText(phone);
        AmountTextFormatter.setAmountTextWithCode(amount, amountVal, "-", currency);
        // The this. prefix is needed because the local variable ground shadows the field.
        this.ground.setText(ground);
        // The marker is shown only when the type name equals SystemFastPayBack exactly. Any other
        // name, or null, hides it.
        operationType.setVisibility("SystemFastPayBack".equals(payment.getTypeName()) ? View.VISIBLE : View.GONE);
        status.setText(statusText);
        BitmapUtils.tintDrawable(statusIndicator.getDrawable(), statusColor);
        // Copies the status label's visibility, which bind never changes, so the indicator follows
        // whatever visibility status already has.
        statusIndicator.setVisibility(status.getVisibility());
    }

}
