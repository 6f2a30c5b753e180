/*
 * Operations the presenter uses to drive the devices screen: toggling the bind button, the empty
 * message and the spinner, filling or clearing the list, showing errors and the device id, and
 * opening the main screen or the device management screen.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesResponse;

import java.util.List;

public interface MyDevicesView {

    void setBindVisible(boolean visible);

    void showDeviceId(String deviceId);

    void setNoDevicesVisible(boolean visible);

    void clearDevices();

    void setRefreshing(boolean refreshing);

    void showDevices(List<MyDevicesResponse.Device> devices, String currentImei);

    void openMainScreen();

    void showError(String message);

    void openManageDevices(int actionType, String deviceBankRecordId);

}
