/*
 * Fills a ViewHolderHeader's title and arrow views from an inflated header row. Required lookups
 * fail at bind time when an id is absent or has the wrong type. unbind nulls both fields and the
 * target, so the holder no longer refers to the views.
 */
package com.valritix.mbcphone.screen.maps;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class PointAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
    private PointAdapter.ViewHolderHeader target;

    /**
     * title and arrow come from com.valritix.mbcphone.siab.R. Both sit in list_item_point_header.
     */
    public PointAdapter$ViewHolderHeader_ViewBinding(PointAdapter.ViewHolderHeader viewHolderHeader, View view) {
        this.target = viewHolderHeader;
        viewHolderHeader.title = Utils.findRequiredViewAsType(view, com.valritix.mbcphone.siab.R.id.title, "field 'title'", TextView.class);
        viewHolderHeader.arrow = Utils.findRequiredViewAsType(view, com.valritix.mbcphone.siab.R.id.arrow, "field 'arrow'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Both views are cleared before the target reference is dropped.
        target.title = null;
        target.arrow = null;
        target = null;
    }
}
