/*
 * Builds a StyleRequest carrying the styles hash from the StyleCache singleton and sends it
 * through this loader's own DocumentManager. It reads the XML answer as a StyleResponse and passes
 * it whole to the listener, or passes the error on.
 */
package app.bank;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.bank.StyleRequest;
import com.valritix.mbcphone.screen.model.docs.bank.StyleResponse;

import app.client.DocumentManager;
import app.ui2.StyleCache;

/**
 * Loads the bank's styles, sending the hash of the set already kept.
 */
public class StyleLoader {

    /**
     * Checked only when the answer arrives; with no listener, success and error alike are dropped.
     */
    public StyleListener listener;

    private final DocumentManager gateway = new DocumentManager();

    public void load() {
        // The hash is read anew on each load, so the request always describes the set cached at
        // that moment.
        StyleRequest request = new StyleRequest(StyleCache.getInstance().getStylesHash());
        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String response) {
                try {
                    return DocumentUtils.stringToXml(response, StyleResponse.class);
                } catch (Exception e) {
                    // Parsing exceptions are caught and turned into a null document.
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null)
                    listener.onLoaded((StyleResponse) document);
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onError(error);
            }
        });
    }
}
