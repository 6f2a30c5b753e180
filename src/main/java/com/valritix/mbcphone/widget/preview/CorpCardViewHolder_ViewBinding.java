/*
 * Attaches every annotated field of CorpCardViewHolder to its view under the given root.
 * ButterKnife.bind locates this class by its _ViewBinding suffix and passes in the holder and
 * rootView. Each lookup is required and typed, so a missing id or a view of the wrong class
 * throws, with the field named in the message. The account, balance and blockedFunds views must be
 * TextViewMasked.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class CorpCardViewHolder_ViewBinding implements Unbinder {
  public CorpCardViewHolder_ViewBinding(CorpCardViewHolder target, View source) {
    target.cardNumberMasked = Utils.findRequiredViewAsType(source, R.id.card_number_masked, "field 'cardNumberMasked'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.expiryDate = Utils.findRequiredViewAsType(source, R.id.expiry_date, "field 'expiryDate'", TextView.class);
    target.ownerName = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerName'", TextView.class);
    target.ownerNameEmbossed = Utils.findRequiredViewAsType(source, R.id.owner_name_embossed, "field 'ownerNameEmbossed'", TextView.class);
    target.currency = Utils.findRequiredViewAsType(source, R.id.currency, "field 'currency'", TextView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextViewMasked.class);
    target.bic = Utils.findRequiredViewAsType(source, R.id.bic, "field 'bic'", TextView.class);
    target.branchName = Utils.findRequiredViewAsType(source, R.id.branch_name, "field 'branchName'", TextView.class);
    target.balance = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balance'", TextViewMasked.class);
    target.blockedFunds = Utils.findRequiredViewAsType(source, R.id.blocked_funds, "field 'blockedFunds'", TextViewMasked.class);
  }

  /**
   * unbind is empty, so the fields stay assigned after it runs.
   */
  @Override
  public void unbind() {
  }
}
