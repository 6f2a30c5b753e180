package com.valritix.mbcphone.screen.maps;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;

import binding.ViewBinder;

public class PointAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
    /**
     * title comes from the R imported here, and arrow from com.valritix.mbcphone.siab.R. Both sit in
     * list_item_point_header.
     */
    public PointAdapter$ViewHolderHeader_ViewBinding(PointAdapter.ViewHolderHeader viewHolderHeader, View view) {
        viewHolderHeader.title = ViewBinder.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        viewHolderHeader.arrow = ViewBinder.findRequiredViewAsType(view, com.valritix.mbcphone.siab.R.id.arrow, "field 'arrow'", ImageView.class);
    }
}
