package app.settings;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.structures.CryptoKeyInfo;

import java.util.List;

/**
 * Contract for loading the signatures of a given sign type; the listener receives them as
 * CryptoKeyInfo entries or a DocumentError.
 */
public interface SignaturesListView {

    interface SignaturesListListener {
        void onSuccess(List<CryptoKeyInfo> result);
        void onError(DocumentError error);
    }

    void loadSignatures(String signType, String clientRequestId);
}
