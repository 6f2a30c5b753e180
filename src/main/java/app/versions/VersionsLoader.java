/*
 * Sends one VersionsRequest through DocumentManager and passes the result to the listener field.
 * The callback parses the raw answer into a VersionsResponse, then reports its versions list or
 * the error.
 */
package app.versions;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.init.VersionsRequest;
import com.valritix.mbcphone.screen.model.docs.init.VersionsResponse;

import app.client.DocumentManager;

/**
 * Loads the table of request kinds the server serves, with their versions.
 */
public class VersionsLoader {

    /**
     * Must be set before the answer arrives; while it is null, both outcomes are dropped.
     */
    public VersionsListener listener;

    private final DocumentManager gateway = new DocumentManager();

    public void load() {
        gateway.sendDocument(new VersionsRequest(), new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String response) {
                try {
                    return DocumentUtils.stringToXml(response, VersionsResponse.class);
                } catch (Exception e) {
                    // Any parse failure yields null instead of an exception.
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null)
                    listener.onLoaded(((VersionsResponse) document).versions);
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onError(error);
            }
        });
    }
}
