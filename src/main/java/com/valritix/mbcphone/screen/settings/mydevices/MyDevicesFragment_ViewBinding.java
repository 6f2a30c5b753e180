/*
 * Finds the fragment's six views in the inflated root and assigns them to its fields;
 * ButterKnife.bind(this, rootView) in onCreateView resolves to this binding. Every lookup is
 * required, so a layout missing any of these ids fails at bind time instead of failing later on a
 * null field.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class MyDevicesFragment_ViewBinding implements Unbinder {
  public MyDevicesFragment_ViewBinding(MyDevicesFragment target, View source) {
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.letter_list, "field 'recyclerView'", RecyclerView.class);
    target.bindDeviceBtn = Utils.findRequiredViewAsType(source, R.id.bind_my_device_btn, "field 'bindDeviceBtn'", Button.class);
    target.deviceIdtextView = Utils.findRequiredViewAsType(source, R.id.uid_device, "field 'deviceIdtextView'", TextView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    // noDevicesMessage is only shown or hidden, so it is fetched as a plain View without a type
    // check.
    target.noDevicesMessage = Utils.findRequiredView(source, R.id.no_devices_message, "field 'noDevicesMessage'");
  }

  /**
   * unbind clears nothing, so the fields keep their views until the fragment drops them.
   */
  @Override
  public void unbind() {
  }
}
