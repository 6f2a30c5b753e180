/*
 * Fills one corporate-card operation row. The constructor inflates corp_card_operation_view_layout
 * and binds the annotated fields through ButterKnife. bind then copies values from a
 * CorpCardOperation and its owning CorpCard into those views. The masked card number and type come
 * from the CorpCard, and everything else comes from the operation. The constructor must run before
 * bind, since bind writes to the bound fields and takes its Context from rootView.
 */
package com.valritix.mbcphone.widget.preview;

import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.ui2.CurrencyCodes;
import app.util.ThemeUtils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.CorpCardOperation;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.view.TextViewMasked;

public class CorpCardOperationViewHolder {

    @BindView(R.id.operation_date)
    public TextView operationDate;

    @BindView(R.id.outlet_name)
    public TextView outletName;

    @BindView(R.id.operation_desc)
    public TextView operationDesc;

    @BindView(R.id.card_number_masked)
    public TextView cardNumberMasked;

    @BindView(R.id.type)
    public TextView type;

    @BindView(R.id.change_off_date_label)
    public TextView labelChangeOffDate;

    @BindView(R.id.change_off_date)
    public TextView changeOffDate;

    @BindView(R.id.amount_in_operation_currency)
    public TextViewMasked amountInOperationCurrency;

    @BindView(R.id.amount_in_card_currency)
    public TextView amountInCardCurrency;

    public View rootView;

    public CorpCardOperationViewHolder(ViewGroup parent) {
        // attachToRoot is false, so parent only supplies the Context and layout params; the caller
        // must add rootView to a container itself.
        rootView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.corp_card_operation_view_layout, parent, false);
        // Binding must follow inflation because the views are looked up inside rootView; a missing
        // id makes ButterKnife throw.
        ButterKnife.bind(this, rootView);
    }

    public void bind(CorpCardOperation itemInContext, CorpCard parent){
        // The day-formatted date is inserted into label_operation_date_template, so the template
        // decides the surrounding wording.
        Long operDate = itemInContext.getLong("OperationDate");
        String operationDateLabel = rootView.getContext().getString(R.string.label_operation_date_template,
                DateUtils.formatDay(operDate));
        operationDate.setText(operationDateLabel);

        String outlet = itemInContext.getString("OutletName");
        // A null or empty outlet name hides the view instead of leaving a blank line; the
        // description below follows the same rule.
        if (TextUtils.isEmpty(outlet)){
            outletName.setVisibility(View.GONE);
        }else {
            outletName.setText(outlet);
        }

        String description = itemInContext.getString("Description");
        if (TextUtils.isEmpty(description)){
            operationDesc.setVisibility(View.GONE);
        }else {
            operationDesc.setText(description);
        }

        cardNumberMasked.setText(parent.getString("CardNumberMasked"));
        type.setText(parent.getString("Type"));

        // Only the exact string "1" chooses the deposit label; null or any other value picks the
        // withdrawal label, and calling equals on the literal keeps null from throwing.
        boolean isDeposit = "1".equals(itemInContext.getString("OperationType"));
        labelChangeOffDate.setText(isDeposit ?
                R.string.label_date_of_deposit : R.string.label_date_of_withdrawal);

        changeOffDate.setText(DateUtils.formatDay(itemInContext.getLong("ChangeOffDate")));

        double amountInOperationAmount = itemInContext.getDouble("AmountInOperationCurrency");
        String operationCurrCode = itemInContext.getString("OperationCurrCode");
        // A null sign means CurrencyCodes has no entry for the code; the amount is then shown
        // masked with no currency, e.g. an unrecognised code prints just the number.
        String operationCurrSign = CurrencyCodes.getInstance().getNumberByCode(operationCurrCode);
        if (operationCurrSign != null){
            AmountTextFormatter.setAmountText(amountInOperationCurrency, amountInOperationAmount, null,
                    new Currency(operationCurrSign, operationCurrCode));
        }else {
            amountInOperationCurrency.setTextMasked(amountInOperationAmount);
        }

        double amountInCardCurrencyValue = itemInContext.getDouble("AmountInCardCurrency");
        String cardCurrSign = CurrencyCodes.getInstance().getNumberByCode(itemInContext.getString("CardCurrCode"));
        // Both colors are looked up by theme key with a color resource as the second argument, and
        // are passed with the card currency sign, which may be null, to format the card-currency
        // amount.
        int primaryTextColor = ThemeUtils.resolveThemeColor(rootView.getContext(),
                R.string.key_primaryTextColor, R.color.primary_text_color);
        int secondaryTextColor = ThemeUtils.resolveThemeColor(rootView.getContext(),
                R.string.key_secondaryTextColor, R.color.secondary_text_color);
        AmountTextFormatter.setAmountWithDecimalColors(amountInCardCurrency, amountInCardCurrencyValue, null,
                cardCurrSign, primaryTextColor, secondaryTextColor);
    }
}
