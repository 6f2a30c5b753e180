/*
 * Binds a ViewHolderEmptyItem's empty TextView to the row's android.R.id.empty view. The lookup is
 * optional, so a row without that id leaves the field null instead of failing. unbind clears the
 * field and forgets the target.
 */
package com.valritix.mbcphone.screen.maps;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class PointAdapter$ViewHolderEmptyItem_ViewBinding implements Unbinder {
    private PointAdapter.ViewHolderEmptyItem target;

    public PointAdapter$ViewHolderEmptyItem_ViewBinding(PointAdapter.ViewHolderEmptyItem viewHolderEmptyItem, View view) {
        this.target = viewHolderEmptyItem;
        viewHolderEmptyItem.empty = Utils.findOptionalViewAsType(view, android.R.id.empty, "field 'empty'", TextView.class);
    }

    @Override
    public void unbind() {
        target.empty = null;
        target = null;
    }
}
