/*
 * Binds the map container by id as a ViewGroup, failing at bind time if it is missing or of
 * another type; unbind clears nothing.
 */
package com.valritix.mbcphone.screen.maps;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class AtmMapFragment_ViewBinding implements Unbinder {

    public AtmMapFragment_ViewBinding(final AtmMapFragment target, final View source) {
        target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", ViewGroup.class);
    }

    @Override
    public void unbind() {

    }
}
