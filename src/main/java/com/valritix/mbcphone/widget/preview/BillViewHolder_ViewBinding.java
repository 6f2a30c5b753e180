/*
 * Assigns each view field of BillViewHolder by finding its id inside the source view, with a class
 * check where the field is typed. All the work happens in the constructor, and unbind changes
 * nothing, so the holder keeps its references.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class BillViewHolder_ViewBinding implements Unbinder {
    /**
     * An id that is not found throws, naming the quoted field, and a view of another class fails
     * the type check.
     */
    public BillViewHolder_ViewBinding(BillViewHolder target, View source) {
        target.dateAndNumber = Utils.findRequiredViewAsType(source, R.id.date_and_number, "field 'dateAndNumber'", TextView.class);
        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
        target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
        // The account and pay-until views must be TextViewMasked, because bind calls setTextMasked
        // on them.
        target.receiverAccount = Utils.findRequiredViewAsType(source, R.id.receiverAccount, "field 'receiverAccount'", TextViewMasked.class);
        target.payer = Utils.findRequiredViewAsType(source, R.id.payer, "field 'payer'", TextView.class);
        target.payerINN = Utils.findRequiredViewAsType(source, R.id.payerINN, "field 'payerINN'", TextView.class);
        target.payerKPP = Utils.findRequiredViewAsType(source, R.id.payerKPP, "field 'payerKPP'", TextView.class);
        target.labelPayerLegalAddress = Utils.findRequiredView(source, R.id.labelPayerLegalAddress, "field 'labelPayerLegalAddress'");
        target.payerLegalAddress = Utils.findRequiredViewAsType(source, R.id.payerLegalAddress, "field 'payerLegalAddress'", TextView.class);
        target.payUntil = Utils.findRequiredViewAsType(source, R.id.payUntil, "field 'payUntil'", TextViewMasked.class);
        target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
        target.goodsLayout = Utils.findRequiredViewAsType(source, R.id.goodsLayout, "field 'goodsLayout'", ViewGroup.class);
        // Labels are fetched untyped, so any view under these ids is accepted.
        target.nds10Label = Utils.findRequiredView(source, R.id.label_nds10, "field 'nds10Label'");
        target.nds10 = Utils.findRequiredViewAsType(source, R.id.nds10, "field 'nds10'", TextViewMasked.class);
        target.nds18Label = Utils.findRequiredView(source, R.id.label_nds18, "field 'nds18Label'");
        target.nds18 = Utils.findRequiredViewAsType(source, R.id.nds18, "field 'nds18'", TextViewMasked.class);
        target.nds20Label = Utils.findRequiredView(source, R.id.label_nds20, "field 'nds20Label'");
        target.nds20 = Utils.findRequiredViewAsType(source, R.id.nds20, "field 'nds20'", TextViewMasked.class);
    }

    /**
     * Fields stay assigned after this call.
     */
    @Override
    public void unbind() {
    }
}
