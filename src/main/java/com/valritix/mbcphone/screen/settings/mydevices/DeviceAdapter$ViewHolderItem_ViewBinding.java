/*
 * Finds the three child views of one device row and stores them in the holder's fields;
 * ButterKnife.bind in ViewHolderItem resolves to this binding by its class name.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class DeviceAdapter$ViewHolderItem_ViewBinding implements Unbinder {
  /**
   * Each lookup is required, so a row layout missing any of these ids fails here instead of
   * leaving a null field.
   */
  public DeviceAdapter$ViewHolderItem_ViewBinding(DeviceAdapter.ViewHolderItem target,
      View source) {
    target.name = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'name'", TextView.class);
    target.created = Utils.findRequiredViewAsType(source, R.id.created, "field 'created'", TextView.class);
    target.unbind = Utils.findRequiredView(source, R.id.btn_unbind, "field 'unbind'");
  }

  /**
   * Nothing is released on unbind, so the holder keeps its view references.
   */
  @Override
  public void unbind() {
  }
}
