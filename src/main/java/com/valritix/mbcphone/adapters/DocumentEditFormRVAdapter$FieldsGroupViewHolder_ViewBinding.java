package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.NonScrollableListView;

import binding.ViewBinder;

/**
 * All four lookups are non-required. The title is found by butterknife.R.id.title, so the card
 * layout's title view must carry that id.
 */
public class DocumentEditFormRVAdapter$FieldsGroupViewHolder_ViewBinding implements Unbinder {
  public DocumentEditFormRVAdapter$FieldsGroupViewHolder_ViewBinding(
      DocumentEditFormRVAdapter.FieldsGroupViewHolder target, View source) {
    target.listView = ViewBinder.findViewAsType(source, R.id.fieldsList, "field 'listView'", NonScrollableListView.class);
    target.titleTextView = ViewBinder.findViewAsType(source, butterknife.R.id.title, "field 'titleTextView'", TextView.class);
    target.arrow = ViewBinder.findViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    target.groupHeader = ViewBinder.findViewAsType(source, R.id.groupHeader, "field 'groupHeader'", LinearLayout.class);
  }
}
