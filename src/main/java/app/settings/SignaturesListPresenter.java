/*
 * Requests the signatures available for a sign type and hands them to an optional listener as
 * CryptoKeyInfo objects. The response is parsed in parseDocument, and onSuccess converts its
 * signature entries with toCryptoKeyInfos, mapping the type code through parseSignatureType.
 * client must be assigned, for example by SignaturesListInjector.injectClient, before
 * loadSignatures is called.
 */
package app.settings;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.settings.SignaturesListForDocsRequest;
import com.valritix.mbcphone.screen.model.docs.settings.SignaturesListForDocsResponse;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.CryptoKeyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account.ValueParser;
import app.client.DocumentManager;

public class SignaturesListPresenter implements SignaturesListView {

    DocumentManager client;

    public SignaturesListListener listener;

    public SignaturesListPresenter() {
        MBSClient.getAppComponent().injectSignaturesListPresenter(this);
    }

    /**
     * Maps the response's type code to a ConfirmationMethod: "3" gives E_TOKEN, while any code
     * without a case, such as "2", gives NONE.
     */
    private ConfirmationMethod parseSignatureType(String id) {
        switch (id) {
            case "1":
                return ConfirmationMethod.SMS;
            case "3":
                return ConfirmationMethod.E_TOKEN;
            case "4":
                return ConfirmationMethod.PAY_CONTROL;
            default:
                return ConfirmationMethod.NONE;
        }
    }

    /**
     * Converts each signature in response order: id becomes the alias, name the label, number the
     * key size, type the key type, and the default flag the enabled state.
     */
    private List<CryptoKeyInfo> toCryptoKeyInfos(List<SignaturesListForDocsResponse.Signature> signatures) {
        if(signatures == null || signatures.isEmpty()) {
            // Null and empty input both give an immutable empty list, so the listener never
            // receives null.
            return Collections.emptyList();
        }
        List<CryptoKeyInfo> keys = new ArrayList<>(signatures.size());
        for (SignaturesListForDocsResponse.Signature signature: signatures) {
            CryptoKeyInfo key = new CryptoKeyInfo();
            key.setAlias(signature.id);
            key.setLabel(signature.name);
            // number is parsed with 0 given as the fallback, so the key size is never left unset.
            key.setKeySize(ValueParser.asInt(signature.number, 0));
            key.setKeyType(parseSignatureType(signature.type));
            key.setEnabled(signature.isDefault());
            keys.add(key);
        }
        return keys;
    }

    @Override
    public void loadSignatures(String signType, String clientRequestId) {
        BaseAuthDocument request = new SignaturesListForDocsRequest(signType);
        request.userSessionId = clientRequestId;
        client.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String xmlString) {
                try {
                    SignaturesListForDocsResponse response = DocumentUtils.stringToXml(xmlString, SignaturesListForDocsResponse.class);
                    // A null parse result and any parsing exception both make parseDocument return
                    // null.
                    if (response != null) {
                        return response;
                    }
                } catch (Exception ignored) {
                }
                return null;
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null) {
                    // The cast relies on parseDocument having produced a
                    // SignaturesListForDocsResponse for this request.
                    listener.onSuccess(toCryptoKeyInfos(((SignaturesListForDocsResponse) document).signatures));
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }
}
