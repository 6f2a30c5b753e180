/*
 * Wires each annotated field of CorpCardOperationViewHolder to its view in the inflated layout.
 * ButterKnife.bind finds this class by the _ViewBinding name suffix and calls the constructor with
 * the holder and its root view. Each lookup is required and typed, so a missing id or a view of
 * another class stops binding with an exception that names the field.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class CorpCardOperationViewHolder_ViewBinding implements Unbinder {
  public CorpCardOperationViewHolder_ViewBinding(CorpCardOperationViewHolder target, View source) {
    target.operationDate = Utils.findRequiredViewAsType(source, R.id.operation_date, "field 'operationDate'", TextView.class);
    target.cardNumberMasked = Utils.findRequiredViewAsType(source, R.id.card_number_masked, "field 'cardNumberMasked'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.changeOffDate = Utils.findRequiredViewAsType(source, R.id.change_off_date, "field 'changeOffDate'", TextView.class);
    target.labelChangeOffDate = Utils.findRequiredViewAsType(source, R.id.change_off_date_label, "field 'labelChangeOffDate'", TextView.class);
    target.amountInOperationCurrency = Utils.findRequiredViewAsType(source, R.id.amount_in_operation_currency, "field 'amountInOperationCurrency'", TextViewMasked.class);
    target.amountInCardCurrency = Utils.findRequiredViewAsType(source, R.id.amount_in_card_currency, "field 'amountInCardCurrency'", TextView.class);
    target.operationDesc = Utils.findRequiredViewAsType(source, R.id.operation_desc, "field 'operationDesc'", TextView.class);
    target.outletName = Utils.findRequiredViewAsType(source, R.id.outlet_name, "field 'outletName'", TextView.class);
  }

  /**
   * unbind does nothing, so the holder keeps its view references after it is called.
   */
  @Override
  public void unbind() {
  }
}
