/*
 * Wires the six views of a card list row into CorpCardViewHolder's fields. ButterKnife.bind(this,
 * view) in the holder's constructor finds this class by the holder's binary name plus the
 * _ViewBinding suffix and runs this constructor once per inflated row.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class CorpCardsRVAdapter$CorpCardViewHolder_ViewBinding implements Unbinder {
  public CorpCardsRVAdapter$CorpCardViewHolder_ViewBinding(CorpCardsRVAdapter.CorpCardViewHolder target,
      View source) {
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type. The quoted field name only feeds that error message.
    target.cardTypeIcon = Utils.findRequiredViewAsType(source, R.id.icon_card_type, "field 'cardTypeIcon'", ImageView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.cardNumberMasked = Utils.findRequiredViewAsType(source, R.id.card_number_masked, "field 'cardNumberMasked'", TextView.class);
    target.ownerName = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerName'", TextView.class);
    target.balance = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balance'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
  }

    /**
     * Nothing is released here, so the holder keeps its view references for its whole life.
     */
    @Override
    public void unbind() {
    }
}
