package com.valritix.mbcphone.screen.maps;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewBinder;

public class PointAdapter$ViewHolderEmptyItem_ViewBinding implements Unbinder {
    /**
     * Binds the placeholder text by the platform id android.R.id.empty, not an app id.
     */
    public PointAdapter$ViewHolderEmptyItem_ViewBinding(PointAdapter.ViewHolderEmptyItem viewHolderEmptyItem, View view) {
        viewHolderEmptyItem.empty = ViewBinder.findOptionalViewAsType(view, android.R.id.empty, "field 'empty'", TextView.class);
    }
}
