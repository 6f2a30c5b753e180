/*
 * Sends one available-access request for a user session and reports the outcome to a single public
 * listener. The constructor asks the application component to inject dependencies, and the gateway
 * must be set before checkAccess runs because the request goes straight through it. The callback
 * parses the reply XML into an access response, passes it to onAccessAvailable, and passes errors
 * to onError. Both outcomes are silently dropped when no listener is set.
 */
package app.auth;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.auth.GetAvailableAccessRequest;
import com.valritix.mbcphone.screen.model.docs.auth.GetAvailableAccessResponse;

import app.client.DocumentManager;

public class AccessChecker {
    public AccessCallback listener;
    /**
     * Package-private so AccessCheckerAccessor can assign it from outside the class.
     */
    DocumentManager gateway;

    public AccessChecker() {
        MBSClient.getAppComponent().injectAccessChecker(this);
    }

    public void checkAccess(String userSessionId) {
        BaseAuthDocument request = new GetAvailableAccessRequest();
        request.userSessionId = userSessionId;
        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, GetAvailableAccessResponse.class);
                } catch (Exception e) {
                    // Any parse failure is swallowed here and reported as a null document instead
                    // of an exception.
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null)
                    listener.onAccessAvailable((GetAvailableAccessResponse) document);
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onError(error);
            }
        });
    }
}
