/*
 * Shows one SBP operation in a list: a name line, a phone line, the payment id, a signed amount, a
 * refund marker, and a status that appears only for rejected operations. The constructor reads the
 * foreground client profile once to learn whether the current customer has more than one rouble
 * account. On each bind, that flag decides how resolveOperationName builds the name line.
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
import app.account.PaymentFormatUtils;
import app.account.StatusColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.SbpOperation;

import app.ui2.CurrencyCodes;

public class SbpOperationViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.name)
    public TextView name;

    @BindView(R.id.phoneNumber)
    public TextView phoneNumber;

    @BindView(R.id.ground)
    public TextView ground;

    @BindView(R.id.refund)
    public TextView refund;

    @BindView(R.id.amount)
    public TextView amount;

    @BindView(R.id.status)
    public TextView status;

    @BindView(R.id.status_indicator)
    public ImageView statusIndicator;

    /**
     * Computed once per holder, so a holder reused across many binds keeps the account count from
     * the time it was created.
     */
    private final boolean hasMultipleRubAccounts;

    public SbpOperationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        ClientProfile profile = MBSClient.getInstance().getForegroundState().getProfile();
        // Both the RUR and RUB codes are passed, so accounts with either code are counted.
        String[] currRur = new String[]{"RUR", "RUB"};
        // More than one matching account sets the flag. Zero or one account leaves it false.
        hasMultipleRubAccounts = profile.getAccountsFiltered(AccountUtils.getCurrentCustomerId(), currRur).size() > 1;

    }

    /**
     * Picks the name-line text from the chat id and the fee. With several rouble accounts and chat
     * id "1", the result is the masked receiver name. Otherwise, chat id "2" or "3" gives the
     * operation date, as does chat id "1" with fee text "0". Chat id "1" with any other fee gives
     * the bank id, or the bank number when the bank id is empty. Any other chat id returns null,
     * which clears the line.
     */
    private String resolveOperationName(final SbpOperation operation) {

        // При нескольких рублёвых счетах показывается маскированный счёт
        if (hasMultipleRubAccounts) {
            // Chat id "1" takes the receiver name and every other value takes the operation id,
            // both before masking.
            String text = "1".equals(operation.getChatId())
                    ? operation.getReceiverName()
                    : operation.getOperationId();
            return AccountUtils.maskMiddle(text, false);
        }

        String chatId = operation.getChatId();
        boolean isFeeZero = "0".equals(operation.getFeeText());

        // This check comes before the plain "1" case, so chat id "1" with fee "0" returns the date
        // rather than bank data.
        if ("2".equals(chatId)
                || "3".equals(chatId)
                || ("1".equals(chatId) && isFeeZero)) {
            return operation.getOperationDate();
        }

        if ("1".equals(chatId)) {
            String bankId = operation.getBankId();
            return TextUtils.isEmpty(bankId) ? operation.getBankNumber() : bankId;
        }

        return null;
    }

    public void bind(final SbpOperation operation) {

        String operationName = resolveOperationName(operation);

        // The payer bank name value is used as a currency number. When it is null, the national
        // currency is used. Otherwise a Currency is built from that value and the code found for
        // it.
        String bankNumberNumber = operation.getPayerBankName();
        String currencyCode = CurrencyCodes.getInstance().getCodeByNumber(bankNumberNumber);
        Currency currency = bankNumberNumber != null
                ? new Currency(bankNumberNumber, currencyCode)
                : Currency.NATIONAL;

        String chatId = operation.getChatId();
        boolean isCredit = "1".equals(chatId);
        boolean isRejected = "RJCT".equals(operation.getOperationStatus());
        // The colour always comes from status value 15, not from the operation's own status.
        int statusImageColor = StatusColors.getDocStatusBgColor(itemView.getContext(), 15);
        // Chat id "1" passes 1 to setSignedAmount, and every other chat id passes 0.
        int operationType = isCredit ? 1 : 0;

        name.setText(operationName);
        // The phone line is filled from getAmountText after it passes through
        // normalizePhoneIfPlus.
        phoneNumber.setText(PaymentFormatUtils.normalizePhoneIfPlus(operation.getAmountText()));
        ground.setText(operation.getPaymentId());
        AmountTextFormatter.setSignedAmount(amount, operationType, operation.getAmount(), currency);
        BitmapUtils.tintDrawable(statusIndicator.getDrawable(), statusImageColor);
        // The status text and indicator are both shown only for "RJCT". Each bind sets them, so a
        // recycled row does not keep an earlier state.
        status.setVisibility(isRejected ? View.VISIBLE : View.GONE);
        statusIndicator.setVisibility(isRejected ? View.VISIBLE : View.GONE);
        // The refund marker is visible only for chat id "3".
        refund.setVisibility("3".equals(chatId) ? View.VISIBLE : View.GONE);
    }

}
