package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

/**
 * Fills the header's date, credit and debit fields by view id. Credit and debit must be
 * TextViewMasked.
 */
public class CorpCardOperationsRVAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  public CorpCardOperationsRVAdapter$HeaderViewHolder_ViewBinding(CorpCardOperationsRVAdapter.HeaderViewHolder target,
      View source) {
    target.date = r0.a_2.d(source, R.id.date, "field 'date'", TextView.class);
    target.credit = r0.a_2.d(source, R.id.credit, "field 'credit'", TextViewMasked.class);
    target.debit = r0.a_2.d(source, R.id.debit, "field 'debit'", TextViewMasked.class);
  }

    @Override
    public void unbind() {
    }
}
