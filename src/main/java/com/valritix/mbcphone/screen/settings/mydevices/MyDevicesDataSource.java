/*
 * Contract for fetching a user's devices: requestDevices starts the request, and the outcome
 * arrives later as a device list or a DocumentError through the callback.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesResponse;

import java.util.List;

public interface MyDevicesDataSource {
    interface MyDevicesDataSourceCallback {
        void onDevicesLoaded(List<MyDevicesResponse.Device> devices);
        void onDevicesFailed(DocumentError error);
    }

    void requestDevices(String userSessionId);
}
