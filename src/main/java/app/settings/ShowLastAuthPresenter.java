/*
 * Sends a show-last-auth flag through the injected DocumentManager and reports the result to an
 * optional listener. client must be assigned, for example by ShowLastAuthInjector.injectClient,
 * before showLastAuth is called.
 */
package app.settings;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.settings.ShowLastAuthRequest;
import com.valritix.mbcphone.screen.model.docs.settings.ShowLastAuthResponse;

import app.client.DocumentManager;

public class ShowLastAuthPresenter implements ShowLastAuthView {

    DocumentManager client;

    public ShowLastAuthListener listener;

    public ShowLastAuthPresenter() {
        MBSClient.getAppComponent().injectShowLastAuthPresenter(this);
    }

    @Override
    public void showLastAuth(String clientRequestId, final boolean show) {
        ShowLastAuthRequest request = new ShowLastAuthRequest();
        request.userSessionId = clientRequestId;
        // The boolean is sent as text, so true becomes "1" and false "0".
        request.show.value = show ? "1" : "0";
        client.sendDocument(request,  new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String xmlString)  {
                try {
                    ShowLastAuthResponse response = DocumentUtils.stringToXml(xmlString, ShowLastAuthResponse.class);
                    // A null parse result and any parsing exception both make parseDocument return
                    // null.
                    if(response != null) {
                        return response;
                    }
                } catch (Exception ignored) {}
                return null;
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if(listener != null) {
                    // Reports the flag that was requested, not a value read from the response.
                    listener.onSuccess(show);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if(listener != null) {
                    listener.onError(error);
                }
            }

        });
    }
}
