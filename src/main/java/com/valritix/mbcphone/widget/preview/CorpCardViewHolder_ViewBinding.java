package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import app.binding.ViewBinder;

public class CorpCardViewHolder_ViewBinding implements Unbinder {
  public CorpCardViewHolder_ViewBinding(CorpCardViewHolder target, View source) {
    target.cardNumberMasked = ViewBinder.findRequiredViewAsType(source, R.id.card_number_masked, "field 'cardNumberMasked'", TextView.class);
    target.type = ViewBinder.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.status = ViewBinder.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.expiryDate = ViewBinder.findRequiredViewAsType(source, R.id.expiry_date, "field 'expiryDate'", TextView.class);
    target.ownerName = ViewBinder.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerName'", TextView.class);
    target.ownerNameEmbossed = ViewBinder.findRequiredViewAsType(source, R.id.owner_name_embossed, "field 'ownerNameEmbossed'", TextView.class);
    target.currency = ViewBinder.findRequiredViewAsType(source, R.id.currency, "field 'currency'", TextView.class);
    target.account = ViewBinder.findRequiredViewAsType(source, R.id.account, "field 'account'", TextViewMasked.class);
    target.bic = ViewBinder.findRequiredViewAsType(source, R.id.bic, "field 'bic'", TextView.class);
    target.branchName = ViewBinder.findRequiredViewAsType(source, R.id.branch_name, "field 'branchName'", TextView.class);
    target.balance = ViewBinder.findRequiredViewAsType(source, R.id.balance, "field 'balance'", TextViewMasked.class);
    target.blockedFunds = ViewBinder.findRequiredViewAsType(source, R.id.blocked_funds, "field 'blockedFunds'", TextViewMasked.class);
  }

  /**
   * Nothing is released, so the holder's fields keep their views after unbind.
   */
  @Override
  public void unbind() {
  }
}
