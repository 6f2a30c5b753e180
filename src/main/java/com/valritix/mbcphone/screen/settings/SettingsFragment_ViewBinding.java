package com.valritix.mbcphone.screen.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import binding.ViewBinder;

public class SettingsFragment_ViewBinding implements Unbinder {
    public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
        target.itemAuthSign = ViewBinder.findRequiredView(source, R.id.settings_item_auth_sign, "field 'itemAuthSign'");
        // Typed as ViewGroup to match the declared field type of itemMyDevices.
        target.itemMyDevices = ViewBinder.findRequiredViewAsType(source, R.id.settings_item_my_devices, "field 'itemMyDevices'", ViewGroup.class);
        target.itemMyDevicesCount = ViewBinder.findRequiredViewAsType(source, R.id.settings_item_my_devices_count, "field 'itemMyDevicesCount'",
            TextView.class);
        target.itemPushSettings = ViewBinder.findRequiredView(source, R.id.settings_item_push, "field 'itemPushSettings'");
        target.itemLogout = ViewBinder.findRequiredView(source, R.id.settings_item_logout, "field 'itemLogout'");
    }
}
