/*
 * Downloads each dictionary named in the DictionarySet list, in order, and stores it in the
 * database for the session user. For each name, buildDictionaryRequest picks the request target,
 * appendDictionaryParams adds any extra p element and createDictionaryParser picks the parser. A
 * successful reply is saved through that dictionary's catalog. The loop stops at the first failed
 * send or on cancellation, and a single DictionariesLoadTask reports 1020 or 1035 under requestId.
 */
package app.request;

import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.async.DictionariesLoadTask;
import app.model.DictionaryCatalog;
import app.xml.BaseParser;
import app.xml.TooltipHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.toolset.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DictionaryUpdateTask extends BaseRequestTask {
    public DictionaryUpdateTask(MBSClient client, String id, ClientProfile clientProfile, Bundle bundle) {
        super(client, id, clientProfile, bundle);
    }

    /**
     * Tooltip requests ask the DocumentName document type for its tooltips. Every other name is
     * lower-cased into a dictionary getdict target, e.g. "TSP" becomes "tsp".
     */
    private Document buildDictionaryRequest(String dictionaryName) {
        Document document;
        switch (dictionaryName) {
            case "Tooltip":
                String target = params.getString("DocumentName");
                document = createRequest("document", target, "tooltip");
                break;
            default:
                target = dictionaryName.toLowerCase();
                document = createRequest("dictionary", target, "getdict");
        }
        return document;
    }

    /**
     * Only CCLimit and TSP carry a p element. CCLimit sends the corporate card id in i; TSP sends
     * the customer id in g with page 0 and an empty t. Other names return before anything is
     * appended.
     */
    private void appendDictionaryParams(Document document, String dictionaryName) {
        Element element;
        switch (dictionaryName) {
            case "CCLimit":
                element = document.createElement("p");
                element.setAttribute("i", params.getString("CORP_CARD_ID", ""));
                break;
            case "TSP":
                element = document.createElement("p");
                element.setAttribute("g", params.getString("CustomerBankRecordId", ""));
                element.setAttribute("p", "0");
                element.setAttribute("t", "");
                break;
            default:
                return;}
        document.getDocumentElement().appendChild(element);
    }

    /**
     * Tooltip replies use a TooltipHandler tied to DocumentName; every other name gets its
     * catalog's adapter.
     */
    private BaseParser createDictionaryParser(String dictionaryName) {
        BaseParser parser;
        switch (dictionaryName) {
            case "Tooltip":
                parser = new TooltipHandler(profile, params.getString("DocumentName"));
                break;
            default:
                parser = DictionaryCatalog.createAdapter(profile, dictionaryName);
        }
        return parser;
    }

    @Override
    public void run() {
        try {
            AsyncTaskBase task;
            boolean failed = false;
            boolean previousLoaded = false;
            // A missing DictionarySet list makes the for loop throw, and the catch turns that into
            // a 1035 task.
            ArrayList<String> dictionaries = params.getStringArrayList("DictionarySet");
            int groupId = profile.getSession().getUserId();
            for (String dictionaryName : dictionaries) {
                if (previousLoaded) {
                    // Before each request that follows a successful one, sendWithMethod is called
                    // with POST, the profile and true. The first iteration skips it.
                    sendWithMethod(ApiClient.HttpMethod.POST, profile, true);}
                // Cancellation is checked before each dictionary. A cancelled run keeps what was
                // saved so far and, because failed stays false, still queues 1020.
                if (isCancelled())
                    break;
                BaseParser parser = createDictionaryParser(dictionaryName);
                Document document = buildDictionaryRequest(dictionaryName);
                appendDictionaryParams(document, dictionaryName);
                if (sendRequest(document, parser)) {
                    DictionaryCatalog catalog = AppServices.getDataManager().getDictionary(dictionaryName);
                    // dictionaries without a bank record id cannot be merged, so they are replaced
                    if (!catalog.getFields().containsKey("BankRecordID")) {
                        AppServices.getDatabase().clearTable(dictionaryName);}
                    List<BaseDictionaryData> items = parser.getItems();
                    // Items are saved with the session user id as the group id.
                    AppServices.getDatabase().saveDictionary(groupId, catalog, items);
                    previousLoaded = true;
                } else {
                    // The first failed send queues 1035 and breaks out of the loop. Later
                    // dictionaries are not fetched, and the 1020 task below is skipped.
                    task = new DictionariesLoadTask(this, 1035, 199);
                    task.setAutoRemove(true);
                    AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
                    failed = true;
                    break;
                }
            }
            if (!failed) {
                task = new DictionariesLoadTask(this, 1020, 199);
                task.setAutoRemove(true);
                AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
            }
        } catch (Exception e) {
            // Any exception, including one from the database, queues 1035 instead of 1020.
            AsyncTaskBase failedTask = new DictionariesLoadTask(this, 1035, 199);
            failedTask.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, failedTask);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
