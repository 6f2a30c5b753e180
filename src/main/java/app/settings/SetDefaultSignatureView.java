/*
 * Contract for setting a default signature by alias, with a listener receiving that alias or a
 * DocumentError.
 */
package app.settings;

import com.valritix.mbcphone.screen.model.common.DocumentError;

public interface SetDefaultSignatureView {

    interface SetDefaultSignatureListener {
        void onSuccess(String result);
        void onError(DocumentError error);
    }

    void setDefaultSignature(String alias, String clientRequestId, String signatureType);
}
