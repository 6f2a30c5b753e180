/*
 * Loads a whole dictionary named by the Bundle, taking it from the dictionary cache when an entry
 * exists. Otherwise it sends a getdict request and parses the reply with an adapter chosen for
 * that dictionary. Fresh data is cached and read back, then posted for the UI as a
 * DictionaryRequestTask under requestId, with 1020 for data and 1035 when the send fails. A
 * cancelled task posts nothing.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.DictionaryCatalog;
import app.xml.BaseParser;

/**
 * Загрузчик данных справочника
 *
 */
public class DictionaryLoadTask extends BaseRequestTask {

    /**
     * Read once in the constructor; it keys the cache, selects the extra request attributes and,
     * lowercased, names the requested object, so it must not be null.
     */
    private String dictionaryName;

    public DictionaryLoadTask(MBSClient client, String requestId, ClientProfile clientProfile,
                              Bundle params) {
        super(client, requestId, clientProfile, params);
        dictionaryName = this.params.getString("DictionaryName");
    }

    /**
     * Only MessageType and CCReason get an extra p element; any other dictionary is requested with
     * no parameters.
     */
    private void addDictionaryAttributes(Document doc) {
        switch (dictionaryName) {
        case "MessageType":
            Element param = doc.createElement("p");
            param.setAttribute("g", this.params.getString("CustomerBankRecordId", ""));
            doc.getDocumentElement().appendChild(param);
            break;
        case "CCReason":
            Element param1 = doc.createElement("p");
            param1.setAttribute("dt", this.params.getString("CORP_CARD_SERVICE_ACTION", ""));
            doc.getDocumentElement().appendChild(param1);
            break;
        }
    }

    @Override
    public void run() {
        List<BaseDictionaryData> dictionary = null;
        AsyncTaskBase asyncTaskBase;
        try {
            DictionaryCatalog struct = AppServices.getDataManager().getDictionary(dictionaryName);
            boolean freshRequestRequired;

            // Clearing the cache also forces a new request, even when data was cached.
            if (params.getBoolean("ClearDictionaryCache", false)) {
                AppServices.getDictionaryCache().clearCache(dictionaryName);
                freshRequestRequired = true;
            } else {
                dictionary = AppServices.getDictionaryCache().getDictionaryData(dictionaryName, this.params);
                freshRequestRequired = dictionary == null;
            }
            if (!isCancelled()) {
                if (freshRequestRequired) {
                    BaseParser adp = DictionaryCatalog.createAdapter(profile, dictionaryName);
                    // No version argument is passed here, and the object name is lowercased, e.g.
                    // "MessageType" becomes "messagetype".
                    Document doc = this.createRequest("dictionary", dictionaryName.toLowerCase(),
                                    "getdict");
                    addDictionaryAttributes(doc);
                    if (sendRequest(doc, adp)) {
                        // The search cache is cleared only for dictionaries whose field map has no
                        // BankRecordID field.
                        if (!struct.getFields().containsKey("BankRecordID")) {
                            AppServices.getDatabase().clearSearchCache(struct.getDictionaryName());
                        }
                        dictionary = adp.getItems();
                        AppServices.getDictionaryCache().putDictionaryData(dictionaryName, params, dictionary);
                        // Reading back with the same params delivers what the cache returns for
                        // this request rather than the raw parsed list.
                        dictionary = AppServices.getDictionaryCache().getDictionaryData(dictionaryName, this.params);
                        asyncTaskBase = new DictionaryRequestTask(this, 1020, 199);
                    } else {
                        // On this path dictionary is still null, so the UI gets code 1035 with no
                        // data.
                        asyncTaskBase = new DictionaryRequestTask(this, 1035, 199);
                    }

                } else {
                    asyncTaskBase = new DictionaryRequestTask(this, 1020, 199);
                }
                asyncTaskBase.setResult(dictionary);
                asyncTaskBase.setAutoRemove(true);
                AppServices.getPendingUITaskManager().addPendingUITask(requestId, asyncTaskBase);
            }
        } catch (Exception e) {

        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
