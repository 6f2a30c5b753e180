/*
 * Shows one saved payment template as a RecyclerView row. The constructor binds the child views
 * through ButterKnife, and bind fills them from a Template. The content view and check view it
 * returns let SelectableListAdapter treat the row as selectable, with the delete button as the
 * check view.
 */
package com.valritix.mbcphone.adapters.viewholders;

import com.valritix.mbcphone.siab.R;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountTextFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.adapters.SelectableListAdapter;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.Template;
import com.valritix.mbcphone.view.TextViewMasked;

import app.ui2.CurrencyCodes;

public class TemplateViewHolder extends RecyclerView.ViewHolder implements SelectableListAdapter.SelectableItemViews {
    @BindView(R.id.contractor)
    public TextView contractor;
    @BindView(R.id.templateName)
    public TextView templateName;

    @BindView(R.id.templateAmount)
    public TextViewMasked templateAmount;

    @BindView(R.id.template_layout)
    public View templateLayout;

    @BindView(R.id.delete_template_btn)
    public View deleteTemplateBtn;

    public TemplateViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Shows the receiver when the template type is exactly "PaymentOrder", and the payer name
     * otherwise. Because equals is called on the literal, a null type falls to the payer branch.
     */
    private static String resolveContractor(Template structure) {
        return (
                ("PaymentOrder".equals(structure.getTemplateType()))
                        ? structure.getReceiver()
                        : structure.getPayerName()
        );
    }

    public void bind(Template structure) {
        AmountTextFormatter.setTextOrDash(contractor, resolveContractor(structure));
        AmountTextFormatter.setTextOrDash(templateName, structure.getTemplateName());

        // The currency's numeric code is looked up from its letter code. When the lookup finds it,
        // the amount is formatted with that Currency. When it does not, the raw amount is written
        // to the masked view without formatting.
        String currNum = CurrencyCodes.getInstance().getNumberByCode(structure.getCurrCode());
        if (null != currNum) {
            Currency currency = new Currency(currNum, structure.getCurrCode());
            AmountTextFormatter.setAmountText(templateAmount, structure.getAmount(), null, currency);
        } else {
            templateAmount.setTextMasked(structure.getAmount());
        }
    }

    @Override
    public View getContentView() {
        return templateLayout;
    }

    @Override
    public View getCheckView() {
        return deleteTemplateBtn;
    }
}
