/*
 * Wires the five view fields of the push entry holder to views inside the inflated row. This
 * constructor runs when the holder's constructor calls ButterKnife.bind, which locates this class
 * by its name.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

public class PushHistoryRVAdapter$PushHistoryItemViewHolder_ViewBinding implements Unbinder {
  public PushHistoryRVAdapter$PushHistoryItemViewHolder_ViewBinding(PushHistoryRVAdapter.PushHistoryItemViewHolder target,
      View source) {
    // Each lookup throws if the id is absent from the row or the view has another type, and the
    // quoted field name goes into that error message.
    target.pushType = Utils.findRequiredViewAsType(source, R.id.push_type, "field 'pushType'", TextView.class);
    target.pushText = Utils.findRequiredViewAsType(source, R.id.push_text, "field 'pushText'", TextView.class);
    target.documentType = Utils.findRequiredViewAsType(source, R.id.document_type, "field 'documentType'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextViewMasked.class);
    target.icon = Utils.findRequiredViewAsType(source, androidx.appcompat.R.id.image, "field 'icon'", ImageView.class);
  }

    @Override
    public void unbind() {
    }
}
