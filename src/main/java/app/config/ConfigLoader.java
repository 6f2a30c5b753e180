/*
 * Fetches a document at a URL through its own DocumentManager and parses the response text as a
 * SuffixResponse. On success it passes the bank URL and HTTP headers to the listener, and on error
 * it passes the DocumentError. Results are dropped while no listener is set.
 */
package app.config;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.common.SuffixResponse;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;

import app.client.DocumentManager;

/**
 * Loads the server's config.xml: the bank path under the server address and the name of the SID
 * header.
 */
public class ConfigLoader {

    /**
     * Public and checked for null at each result, so it may be set or cleared after load starts.
     */
    public Listener listener;

    private final DocumentManager gateway = new DocumentManager();

    public interface Listener {
        void onLoaded(String bankUrl, SuffixResponse.HttpHeaders httpHeaders);

        void onError(DocumentError error);
    }

    public void load(String url) {
        gateway.loadDocument(url, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String response) {
                try {
                    return DocumentUtils.stringToXml(response, SuffixResponse.class);
                } catch (Exception e) {
                    // Any parse exception is swallowed and turned into null here.
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                // The cast holds because this callback's parseDocument only ever yields a
                // SuffixResponse or null.
                SuffixResponse response = (SuffixResponse) document;
                if (listener != null)
                    listener.onLoaded(response.bankUrl, response.httpHeaders);
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onError(error);
            }
        });
    }
}
