/*
 * Presenter contract for the devices screen: the view attaches through Presenter and forwards
 * refresh, bind, unbind, bind-result and resume events here.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import android.os.Bundle;

import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesResponse;

import mvp.Presenter;

public interface MyDevicesPresenter<V> extends Presenter<V> {
    void refresh();
    void unbindDevice(MyDevicesResponse.Device device);
    void bindCurrentDevice();
    void handleBindResult(Bundle extras);
    void onResume();
}
