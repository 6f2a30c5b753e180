/*
 * Fills a payer-bill preview card from a Bill. The constructor inflates the layout and binds its
 * views, and bind writes the bill's values into them. Beyond the act card, it shows the receiver
 * account and the pay-until value through masked text views and has an nds10 row beside nds18 and
 * nds20. Goods appear through one read-only field, sums carry the rouble symbol, and zero tax rows
 * and an empty legal address are hidden on every call.
 */
package com.valritix.mbcphone.widget.preview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.account.AmountTextFormatter;
import app.account.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Bill;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.view.TextViewMasked;
import com.valritix.mbcphone.widget.fields.InvoiceGoodsFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import d2.InvoiceGoodsField;

import java.util.ArrayList;

/**
 * Шаблон предствления Счета для плательщика
 */
public class BillViewHolder {

    @BindView(R.id.date_and_number)
    public TextView dateAndNumber;

    @BindView(R.id.amount)
    public TextView amount;

    /**
     * Bound but not filled by bind.
     */
    @BindView(R.id.actions_container)
    public ViewGroup actionsContainer;

    @BindView(R.id.receiverAccount)
    public TextViewMasked receiverAccount;

    @BindView(R.id.payer)
    public TextView payer;

    @BindView(R.id.payerINN)
    public TextView payerINN;

    @BindView(R.id.payerKPP)
    public TextView payerKPP;

    @BindView(R.id.labelPayerLegalAddress)
    public View labelPayerLegalAddress;

    @BindView(R.id.payerLegalAddress)
    public TextView payerLegalAddress;

    @BindView(R.id.payUntil)
    public TextViewMasked payUntil;

    @BindView(R.id.comment)
    public TextView comment;

    @BindView(R.id.goodsLayout)
    public ViewGroup goodsLayout;

    @BindView(R.id.label_nds10)
    public View nds10Label;

    @BindView(R.id.nds10)
    public TextViewMasked nds10;

    @BindView(R.id.label_nds18)
    public View nds18Label;

    @BindView(R.id.nds18)
    public TextViewMasked nds18;

    @BindView(R.id.label_nds20)
    public View nds20Label;

    @BindView(R.id.nds20)
    public TextViewMasked nds20;

    public View itemView;

    public BillViewHolder(@NonNull ViewGroup parent) {
        // Not attached to the parent; the caller places itemView.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_view_layout, parent, false);
        ButterKnife.bind(this, itemView);
    }

    private View createGoodsView(Bill bill) {
        //формируем одно поле для отображения всех позиций документа "Продукция"
        InvoiceGoodsField field = new InvoiceGoodsField();
        field.setType(WidgetField.WidgetType.INVOICE_GOODS);
        // Products is read again here and handed over as a raw list.
        field.setGoods((ArrayList) bill.getMetaField("Products").getValue());
        field.setEditable(false);
        //создаем само поле
        return new InvoiceGoodsFieldView(itemView.getContext(), field, null, null);
    }

    public void bind(@NonNull Bill bill) {

        String docNumStr = bill.getDocumentNumber();

        String docDateStr = DateUtils.formatDateOrPlaceholder(bill.getDocumentDate());

        dateAndNumber.setText(itemView.getContext().getString(R.string.document_date_number,
                docNumStr, docDateStr));

        // The raw account string goes straight to the masked view's setter.
        receiverAccount.setTextMasked(bill.getStringValue("ReceiverAccount"));
        payer.setText(bill.getStringValue("PayerName"));

        // Корпоративные поля
        payerINN.setText(bill.getStringValue("PayerINN"));
        payerKPP.setText(bill.getStringValue("PayerKPP"));
        payerLegalAddress.setText(bill.getStringValue("PayerJurAddress"));
        // The pay-until value is passed to the masked view as a long, not as text.
        payUntil.setTextMasked(bill.getLongValue("PayUpToDate"));
        comment.setText(bill.getStringValue("MessageForPayer"));

        // Создаем вью для отображения продукции, реагируем на видимость
        final ArrayList goods = (ArrayList) bill.getMetaField("Products").getValue();
        if (goods.size() > 0) {
            // Clearing first keeps a rebind from adding a second goods field.
            goodsLayout.removeAllViews();
            goodsLayout.addView(createGoodsView(bill));
            goodsLayout.setVisibility(View.VISIBLE);
        } else goodsLayout.setVisibility(View.GONE);

        final double docSum = bill.getDoubleValue("DocSum");
        final double docNds10 = bill.getDoubleValue("NdsSum10");
        final double docNds18 = bill.getDoubleValue("NdsSum18");
        final double docNds20 = bill.getDoubleValue("NdsSum20");

        // All four sums share the rouble symbol.
        String currencyName = Currency.RUR.getSymbol();

        AmountTextFormatter.setAmountTextWithCode(amount, docSum, null, currencyName);
        AmountTextFormatter.setAmountTextWithCode(nds10, docNds10, null, currencyName);
        AmountTextFormatter.setAmountTextWithCode(nds18, docNds18, null, currencyName);
        AmountTextFormatter.setAmountTextWithCode(nds20, docNds20, null, currencyName);

        // Only an exact 0.0 hides a row. A small amount such as 0.001 keeps it shown, and so does
        // -0.0, because Double.compare orders -0.0 below 0.0.
        int visibility = Double.compare(docNds10, 0) == 0 ? View.GONE : View.VISIBLE;
        nds10Label.setVisibility(visibility);
        nds10.setVisibility(visibility);

        visibility = Double.compare(docNds18, 0) == 0 ? View.GONE : View.VISIBLE;
        nds18Label.setVisibility(visibility);
        nds18.setVisibility(visibility);

        visibility = Double.compare(docNds20, 0) == 0 ? View.GONE : View.VISIBLE;
        nds20Label.setVisibility(visibility);
        nds20.setVisibility(visibility);

        // Reads the text set above, so this must stay after that setText. An empty address hides
        // the label and the value together.
        visibility = TextUtils.isEmpty(payerLegalAddress.getText()) ? View.GONE : View.VISIBLE;
        labelPayerLegalAddress.setVisibility(visibility);
        payerLegalAddress.setVisibility(visibility);
    }
}
