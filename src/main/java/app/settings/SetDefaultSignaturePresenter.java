/*
 * Sends a set-default-signature request through DocumentManager and reports the outcome to an
 * optional listener. The constructor hands the instance to the app component for injection, and
 * client must be assigned, for example by SetDefaultSignatureInjector.injectClient, before
 * setDefaultSignature runs.
 */
package app.settings;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.settings.SetDefaultSignatureRequest;
import com.valritix.mbcphone.screen.model.docs.settings.SetDefaultSignatureResponse;

import app.client.DocumentManager;

public class SetDefaultSignaturePresenter implements SetDefaultSignatureView {

    DocumentManager client;

    public SetDefaultSignatureListener listener;

    public SetDefaultSignaturePresenter() {
        MBSClient.getAppComponent().injectSetDefaultSignaturePresenter(this);
    }

    @Override
    public void setDefaultSignature(final String alias, String clientRequestId, String signatureType) {
        BaseAuthDocument request = new SetDefaultSignatureRequest(alias, signatureType);
        request.userSessionId = clientRequestId;
        client.sendDocument(request,  new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String xmlString)  {
                // An unsuccessful result is treated like an unparsable response.
                try {
                    SetDefaultSignatureResponse response = DocumentUtils.stringToXml(xmlString, SetDefaultSignatureResponse.class);
                    // A null response fails here as well, and the catch turns it into null, just
                    // like a parse error or an unsuccessful result.
                    if(!response.result.isSuccess()) {
                        throw new RuntimeException("Unknown response for set signature request");
                    }
                    return response;
                } catch (Exception ignored) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                // listener is read when the callback fires, so a listener set or cleared after
                // sending still decides who is notified.
                if(listener != null) {
                    listener.onSuccess(alias);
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
