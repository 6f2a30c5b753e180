/*
 * Sends a devices request for a session through DocumentManager and reports the parsed list or the
 * error to a single callback. The constructor has the app component fill api, so it is ready
 * before any request. The callback is assigned afterwards by the presenter, and any result that
 * arrives while it is null is dropped.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesRequest;
import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesResponse;

import app.client.DocumentManager;

public class MyDevicesRepository implements MyDevicesDataSource {

    /**
     * Public field set in MyDevicesPresenterImpl's constructor; one callback serves every request.
     */
    public MyDevicesDataSourceCallback callback;

    DocumentManager api;

    public MyDevicesRepository() {
        MBSClient.getAppComponent().injectMyDevicesRepository(this);
    }

    @Override
    public void requestDevices(String userSessionId) {
        BaseAuthDocument request = new MyDevicesRequest();
        request.userSessionId = userSessionId;

        api.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public void onSuccess(BaseDocument document) {
                if (callback != null) {
                    // The document is cast to MyDevicesResponse, the class that parseDocument
                    // decodes into.
                    callback.onDevicesLoaded(((MyDevicesResponse) document).devices);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (callback != null) callback.onDevicesFailed(error);
            }

            // Any exception while parsing is swallowed, and null is returned in place of a
            // document.
            @Override
            public BaseDocument parseDocument(String encryptedDocXml) {
                try {
                    return DocumentUtils.stringToXml(encryptedDocXml, MyDevicesResponse.class);
                } catch (Exception e) {
                }

                return null;
            }
        });
    }
}
