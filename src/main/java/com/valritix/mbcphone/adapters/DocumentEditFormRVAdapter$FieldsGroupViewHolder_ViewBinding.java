/*
 * Fills FieldsGroupViewHolder's nested field list, title, arrow and header views from a group card
 * row when ButterKnife.bind runs in the holder's constructor. The adapter dereferences each of
 * these fields when binding, so a card layout lacking any id fails at bind time rather than here.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.NonScrollableListView;

import butterknife.internal.Utils;

/**
 * All four lookups are non-required. The title is found by R.id.title, so the card
 * layout's title view must carry that id.
 */
public class DocumentEditFormRVAdapter$FieldsGroupViewHolder_ViewBinding implements Unbinder {
  public DocumentEditFormRVAdapter$FieldsGroupViewHolder_ViewBinding(
      DocumentEditFormRVAdapter.FieldsGroupViewHolder target, View source) {
    // The nested list must be a NonScrollableListView. The adapter later reads its adapter back as
    // a FieldsListAdapter.
    target.listView = Utils.findOptionalViewAsType(source, R.id.fieldsList, "field 'listView'", NonScrollableListView.class);
    target.titleTextView = Utils.findOptionalViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.arrow = Utils.findOptionalViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    target.groupHeader = Utils.findOptionalViewAsType(source, R.id.groupHeader, "field 'groupHeader'", LinearLayout.class);
  }

  /**
   * This method is empty, so the holder's fields outlive any unbind call.
   */
  @Override
  public void unbind() {
  }
}
