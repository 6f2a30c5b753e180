/*
 * Fills the fragment's annotated view fields from the inflated contractor layout, one lookup per
 * field, and keeps no reference to the fragment. Every id must exist in the layout passed as
 * source. That includes the action rows and the full-report link that the fragment's onClick
 * switches on.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

public class ContractorBottomFragment_ViewBinding implements Unbinder {
    public ContractorBottomFragment_ViewBinding(ContractorBottomFragment target, View source) {
        // findRequiredViewAsType throws when the id is missing or the view has another class, and
        // it names the field in the message.
        target.customer = Utils.findRequiredViewAsType(source, R.id.customer, "field 'customer'", TextView.class);
        target.icoTrafficLight = Utils.findRequiredViewAsType(source, R.id.ico_traffic_light, "field 'icoTrafficLight'", ImageView.class);
        target.inn = Utils.findRequiredViewAsType(source, R.id.inn, "field 'inn'", TextView.class);
        target.shortReportText = Utils.findRequiredViewAsType(source, R.id.short_report_text, "field 'shortReportText'", TextView.class);
        // Fields declared as View use findRequiredView, which checks only that the view is
        // present.
        target.fullReportLinkButton = Utils.findRequiredView(source, R.id.full_report_link, "field 'fullReportLinkButton'");
        target.kppLegalAddressDivider = Utils.findRequiredView(source, R.id.divider, "field 'kppLegalAddressDivider'");
        target.labelKpp = Utils.findRequiredViewAsType(source, R.id.label_kpp, "field 'labelKpp'", TextView.class);
        target.kpp = Utils.findRequiredViewAsType(source, R.id.kpp, "field 'kpp'", TextView.class);
        target.labelLegalAddress = Utils.findRequiredViewAsType(source, R.id.label_legal_address, "field 'labelLegalAddress'", TextView.class);
        target.legalAddress = Utils.findRequiredViewAsType(source, R.id.legal_address, "field 'legalAddress'", TextView.class);
        target.actionPaymentRequisites = Utils.findRequiredView(source, R.id.item_action_payment_requisites, "field 'actionPaymentRequisites'");
        target.actionSettlements = Utils.findRequiredView(source, R.id.item_action_settlements, "field 'actionSettlements'");
        target.actionEdit = Utils.findRequiredView(source, R.id.item_action_edit, "field 'actionEdit'");
        target.actionDelete = Utils.findRequiredView(source, R.id.item_action_delete, "field 'actionDelete'");
    }

    @Override
    public void unbind() {
    }
}
