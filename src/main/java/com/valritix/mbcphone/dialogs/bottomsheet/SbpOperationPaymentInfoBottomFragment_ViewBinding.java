/*
 * Wires the fragment's eleven TextView fields to views of the inflated layout. The constructor
 * looks up each id in source and assigns it to the matching field of target.
 * findRequiredViewAsType fails with the quoted field name if a view is missing or is not a
 * TextView. The fragment's @BindView ids and this list must stay in step.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class SbpOperationPaymentInfoBottomFragment_ViewBinding implements Unbinder {

  /**
   * Target fields are assigned directly from this class, so they must not be made private.
   */
  public SbpOperationPaymentInfoBottomFragment_ViewBinding(SbpOperationPaymentInfoBottomFragment target, View source) {
    target.operationDate = Utils.findRequiredViewAsType(source, R.id.operation_date, "field 'operationDate'", TextView.class);
    target.operationTime = Utils.findRequiredViewAsType(source, R.id.operation_time, "field 'operationTime'", TextView.class);
    target.operationType = Utils.findRequiredViewAsType(source, R.id.operation_type, "field 'operationType'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.ground = Utils.findRequiredViewAsType(source, R.id.ground, "field 'ground'", TextView.class);
    target.payerPhoneNumber = Utils.findRequiredViewAsType(source, R.id.payer_phone_number, "field 'payerPhoneNumber'", TextView.class);
    target.payerFullName = Utils.findRequiredViewAsType(source, R.id.payer_full_name, "field 'payerFullName'", TextView.class);
    target.senderBank = Utils.findRequiredViewAsType(source, R.id.sender_bank, "field 'senderBank'", TextView.class);
    target.operationId = Utils.findRequiredViewAsType(source, R.id.operation_id, "field 'operationId'", TextView.class);
    target.qrId = Utils.findRequiredViewAsType(source, R.id.qr_id, "field 'qrId'", TextView.class);
    target.qrName = Utils.findRequiredViewAsType(source, R.id.qr_name, "field 'qrName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
