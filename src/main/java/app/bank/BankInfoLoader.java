/*
 * Sends a MyBankRequest through this loader's own DocumentManager and reads the XML answer as a
 * MyBankResponse. On success it hands the banks, server settings and functionality settings to the
 * listener; on failure it passes the error on.
 */
package app.bank;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.bank.MyBankRequest;
import com.valritix.mbcphone.screen.model.docs.bank.MyBankResponse;

import app.client.DocumentManager;

/**
 * Loads the bank's card: its details, server settings and the functionality settings.
 */
public class BankInfoLoader {

    /**
     * Read only when the answer arrives; if it is still null then, both success and error are
     * dropped.
     */
    public BankInfoListener listener;

    /**
     * Each loader creates its own DocumentManager rather than being given one.
     */
    private final DocumentManager gateway = new DocumentManager();

    public void load() {
        gateway.sendDocument(new MyBankRequest(), new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String response) {
                try {
                    return DocumentUtils.stringToXml(response, MyBankResponse.class);
                } catch (Exception e) {
                    // Any exception while parsing is caught here, and the answer becomes a null
                    // document instead.
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                MyBankResponse response = (MyBankResponse) document;
                if (listener != null)
                    listener.onLoaded(response.banks, response.serverSettings, response.functionalitySettings);
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onError(error);
            }
        });
    }
}
