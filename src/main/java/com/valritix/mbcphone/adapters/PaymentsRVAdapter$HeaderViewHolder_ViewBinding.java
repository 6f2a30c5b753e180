/*
 * Fills the day header holder's date, credit and debit fields from the row's views. These lookups
 * are optional: a missing view leaves its field null, and only a view of the wrong type throws.
 * The adapter's bind code uses all three fields without null checks, so the header layout must
 * provide them.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class PaymentsRVAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    public PaymentsRVAdapter$HeaderViewHolder_ViewBinding(PaymentsRVAdapter.HeaderViewHolder holder, View view) {
        holder.date = Utils.findOptionalViewAsType(view, R.id.date, "field 'date'", TextView.class);
        holder.credit = Utils.findOptionalViewAsType(view, R.id.credit, "field 'credit'", TextViewMasked.class);
        holder.debit = Utils.findOptionalViewAsType(view, R.id.debit, "field 'debit'", TextViewMasked.class);
    }

  @Override
  public void unbind() {
  }
}
