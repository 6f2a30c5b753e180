/*
 * Fills the title and show-all button fields of a search header holder by looking each view up by
 * id in the item view. unbind does nothing, so the fields keep their views.
 */
package com.valritix.mbcphone.adapters;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchDataRVAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  public SearchDataRVAdapter$HeaderViewHolder_ViewBinding(SearchDataRVAdapter.HeaderViewHolder target,
      View source) {
    // findRequiredViewAsType throws if the layout lacks this id, so the header layout must contain
    // both views.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.showAllBtn = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.show_all_btn, "field 'showAllBtn'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
