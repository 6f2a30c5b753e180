/*
 * Connects a dictionary row's content layout, delete button layout and edit button layout to
 * DictionaryViewHolder when ButterKnife.bind runs in its constructor.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class DictionaryRVAdapter$DictionaryViewHolder_ViewBinding implements Unbinder {
  public DictionaryRVAdapter$DictionaryViewHolder_ViewBinding(
      DictionaryRVAdapter.DictionaryViewHolder target, View source) {
    // Optional lookups leave a field null instead of throwing when the id is absent. This lets the
    // same holder class wrap the load-more layout, which lacks these ids.
    target.dictItemLayout = Utils.findOptionalViewAsType(source, R.id.dict_item_layout, "field 'dictItemLayout'", LinearLayout.class);
    target.deleteDictItemLayout = Utils.findOptionalViewAsType(source, R.id.delete_dict_item_btn, "field 'deleteDictItemLayout'", LinearLayout.class);
    target.editDictItemLayout = Utils.findOptionalViewAsType(source, R.id.edit_btn_layout, "field 'editDictItemLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
  }
}
