/*
 * Assigns every view field of ActOfAcceptanceViewHolder by finding its id inside the given source
 * view, with a class check where the field is typed. The constructor does all the work, and unbind
 * changes nothing, so the target keeps its view references.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class ActOfAcceptanceViewHolder_ViewBinding implements Unbinder {
    /**
     * A lookup throws if the id is not found in source, and the quoted field name goes into the
     * error message. A view of the wrong class also fails.
     */
    public ActOfAcceptanceViewHolder_ViewBinding(ActOfAcceptanceViewHolder target, View source) {
        target.dateAndNumber = Utils.findRequiredViewAsType(source, R.id.date_and_number, "field 'dateAndNumber'", TextView.class);
        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
        target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
        target.payer = Utils.findRequiredViewAsType(source, R.id.payer, "field 'payer'", TextView.class);
        target.payerINN = Utils.findRequiredViewAsType(source, R.id.payerINN, "field 'payerINN'", TextView.class);
        target.payerKPP = Utils.findRequiredViewAsType(source, R.id.payerKPP, "field 'payerKPP'", TextView.class);
        // Label views are fetched as plain View, so any view type under that id is accepted.
        target.labelPayerLegalAddress = Utils.findRequiredView(source, R.id.labelPayerLegalAddress, "field 'labelPayerLegalAddress'");
        target.payerLegalAddress = Utils.findRequiredViewAsType(source, R.id.payerLegalAddress, "field 'payerLegalAddress'", TextView.class);
        target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
        target.goodsLayout = Utils.findRequiredViewAsType(source, R.id.goodsLayout, "field 'goodsLayout'", ViewGroup.class);
        target.nds18Label = Utils.findRequiredView(source, R.id.label_nds18, "field 'nds18Label'");
        target.nds18 = Utils.findRequiredViewAsType(source, R.id.nds18, "field 'nds18'", TextViewMasked.class);
        target.nds20Label = Utils.findRequiredView(source, R.id.label_nds20, "field 'nds20Label'");
        target.nds20 = Utils.findRequiredViewAsType(source, R.id.nds20, "field 'nds20'", TextViewMasked.class);
    }

    /**
     * Leaves the target's fields assigned.
     */
    @Override
    public void unbind() {
    }
}
