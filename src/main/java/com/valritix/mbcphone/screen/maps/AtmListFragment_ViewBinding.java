/*
 * Binds the fragment's swipe container and list by id, failing at bind time if either view is
 * missing or has another type; unbind leaves both fields set.
 */
package com.valritix.mbcphone.screen.maps;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class AtmListFragment_ViewBinding implements Unbinder {

    public AtmListFragment_ViewBinding(final AtmListFragment target, final View source) {
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {

    }
}
