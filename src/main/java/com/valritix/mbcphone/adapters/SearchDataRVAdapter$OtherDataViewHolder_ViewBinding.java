/*
 * Fills the image, title, description and amount fields of the general search-result holder from
 * the item view by id. unbind leaves every field set.
 */
package com.valritix.mbcphone.adapters;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchDataRVAdapter$OtherDataViewHolder_ViewBinding implements Unbinder {
  public SearchDataRVAdapter$OtherDataViewHolder_ViewBinding(SearchDataRVAdapter.OtherDataViewHolder target,
      View source) {
    // Each lookup is required and typed: a missing id or a view of another class makes the
    // constructor throw, so every layout given to this holder needs all four views.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.description, "field 'description'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.amount, "field 'amount'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
