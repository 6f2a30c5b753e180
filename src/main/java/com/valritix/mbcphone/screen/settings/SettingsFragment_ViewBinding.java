/*
 * Fills SettingsFragment's five @BindView fields from an inflated view and clears them again,
 * following ButterKnife's generated-binding pattern. The constructor looks up each id in source:
 * findRequiredView fails when an id is absent, and the AsType variant also checks the view's
 * class. unbind nulls the same five fields and drops the target.
 */
package com.valritix.mbcphone.screen.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding implements Unbinder {
        private SettingsFragment target;

    public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
        this.target = target;
        target.itemAuthSign = Utils.findRequiredView(source, R.id.settings_item_auth_sign, "field 'itemAuthSign'");
        target.itemMyDevices = Utils.findRequiredViewAsType(source, R.id.settings_item_my_devices, "field 'itemMyDevices'", ViewGroup.class);
        target.itemMyDevicesCount = Utils.findRequiredViewAsType(source, R.id.settings_item_my_devices_count, "field 'itemMyDevicesCount'",
            TextView.class);
        target.itemPushSettings = Utils.findRequiredView(source, R.id.settings_item_push, "field 'itemPushSettings'");
        target.itemLogout = Utils.findRequiredView(source, R.id.settings_item_logout, "field 'itemLogout'");
    }

    /**
     * Reached through the Unbinder that SettingsFragment keeps and calls in onDestroyView.
     */
    @Override
    public void unbind() {
        target.itemAuthSign = null;
        target.itemMyDevices = null;
        target.itemMyDevicesCount = null;
        target.itemPushSettings = null;
        target.itemLogout = null;
        target = null;
    }
}
