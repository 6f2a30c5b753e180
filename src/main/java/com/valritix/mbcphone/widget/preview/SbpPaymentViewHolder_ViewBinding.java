/*
 * Assigns SbpPaymentViewHolder's eleven view fields from the inflated SBP payment layout, each
 * through a required, type-checked lookup that throws with the quoted field name when the id is
 * absent or holds another class. It is reached from ButterKnife.bind in the holder's constructor,
 * so all fields are set before bindPayment reads them. unbind does no work.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SbpPaymentViewHolder_ViewBinding implements Unbinder {
  public SbpPaymentViewHolder_ViewBinding(SbpPaymentViewHolder target, View source) {
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.dateAndNumber = Utils.findRequiredViewAsType(source, R.id.date_and_number, "field 'dateAndNumber'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    // The view under mainActionBtn must be a Button, or the type check stops construction.
    target.mainActionBtn = Utils.findRequiredViewAsType(source, R.id.mainActionBtn, "field 'mainActionBtn'", Button.class);
    target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
    target.paymentDetailsContainer = Utils.findRequiredViewAsType(source, R.id.payment_details_container, "field 'paymentDetailsContainer'", ViewGroup.class);
    // The id label_additional_info differs from the field name; the error message uses the field
    // name labelAdditionalParams.
    target.labelAdditionalParams = Utils.findRequiredViewAsType(source, R.id.label_additional_info, "field 'labelAdditionalParams'", TextView.class);
    target.additionalParamsContainer = Utils.findRequiredViewAsType(source, R.id.additionalParamsContainer, "field 'additionalParamsContainer'", ViewGroup.class);
    target.labelOperationDataContainer = Utils.findRequiredViewAsType(source, R.id.labelOperationDataContainer, "field 'labelOperationDataContainer'", TextView.class);
    target.operationDataContainer = Utils.findRequiredViewAsType(source, R.id.operationDataContainer, "field 'operationDataContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
  }
}
