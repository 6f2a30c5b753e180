/*
 * Reads a dictionary name, a ContentValues of fields and an optional existing item from the task
 * arguments. It builds an XML request from them and picks a response parser by the same name.
 * run() sends the request. On success for a level-1 dictionary, it reloads the whole local list
 * through the profile's filter, replaces or appends the item, and saves the list back under the
 * session user id. The result is posted as a pending UI task keyed by requestId, and the task
 * removes itself from the request manager in finally.
 */
package app.request;

import android.content.ContentValues;
import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.async.SaveDictionaryTask;
import app.model.DictionaryCatalog;
import app.xml.BaseResponseHandler;
import app.xml.ResponseStatus;
import app.xml.StatusElementParser;
import app.xml.TempIdMappingParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FilterStatement;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sends one dictionary item to the server. Only "RemoteCorresp" and "GoodsService" build a
 * request. On success, a level-1 dictionary also has its local list patched and saved back. A
 * SaveDictionaryTask is always posted, with the failure code if an exception is thrown.
 */
public class DictionarySaveTask extends BaseRequestTask {
    /**
     * Drives both buildRequestDocument and newProcessor; for any name other than the two they
     * handle, both return null.
     */
    private String dictionaryName;
    /**
     * Field values keyed by local field names. They are read for the request attributes and copied
     * into the local item by fillItem.
     */
    private ContentValues values;
    /**
     * Null when a new record is being created. Otherwise its bank record id goes into the request
     * and is matched against the reloaded local list.
     */
    private BaseDictionaryData item;

    public DictionarySaveTask(MBSClient parent, String requestId, ClientProfile caller, Bundle arguments) {
        super(parent, requestId, caller, arguments);
        dictionaryName = this.params.getString("DictionaryName");
        values = this.params.getParcelable("DATA");
        item = this.params.getParcelable("DictionaryItemData");
    }

    /**
     * The two kinds use different operations ("add" and "save") and different attribute letters
     * for the same role: the record id goes in "id" for "RemoteCorresp" and "i" for
     * "GoodsService".
     */
    private Document buildRequestDocument() {
        Document request = null;
        switch (dictionaryName) {
            case "RemoteCorresp":
                request = createRequest("dictionary", dictionaryName.toLowerCase(), "add");
                Element node = request.createElement("p");
                if (item != null) {
                    node.setAttribute("id", item.getBankRecordId());
                }
                // Optional fields become attributes only when their key is present in values.
                if (values.containsKey("Account")) {
                    node.setAttribute("a", values.getAsString("Account"));
                }
                if (values.containsKey("BIC")) {
                    node.setAttribute("b", values.getAsString("BIC"));
                }
                if (values.containsKey("LegalAddress")) {
                    node.setAttribute("j", values.getAsString("LegalAddress"));
                }
                if (values.containsKey("Email")) {
                    node.setAttribute("email", values.getAsString("Email"));
                }
                if (values.containsKey("Phone")) {
                    node.setAttribute("phone", values.getAsString("Phone"));
                }
                // These four attributes are written every time, three from values and the customer
                // from the task arguments.
                node.setAttribute("k", values.getAsString("FiscalReasonCode"));
                node.setAttribute("i", values.getAsString("INN"));
                node.setAttribute("n", values.getAsString("NameShort"));
                node.setAttribute("c", params.getString("CustomerBankRecordId"));
                request.getDocumentElement().appendChild(node);
                break;
            case "GoodsService":
                request = createRequest("dictionary", dictionaryName.toLowerCase(), "save");
                // This local Element named values shadows the field, which is reached as
                // this.values below.
                Element values = request.createElement("p");
                if (item != null) {
                    values.setAttribute("i", item.getBankRecordId());
                }
                values.setAttribute("n", this.values.getAsString("Name"));
                values.setAttribute("nd", this.values.getAsString("NdsType"));
                values.setAttribute("o", params.getString("CustomerBankRecordId"));
                // Price is read as a Double and written with Double.toString, so a stored 150 is
                // sent as "150.0".
                values.setAttribute("p", Double.valueOf(this.values.getAsDouble("Price")).toString());
                values.setAttribute("u", this.values.getAsString("Units"));
                request.getDocumentElement().appendChild(values);
                break;
            default:
                break;
        }
        return request;
    }

    /**
     * Copies every entry of values into item according to the item's field type, then sets
     * Customer_ID from the profile's customer. The casts require the stored object types to match,
     * e.g. a Long under a type-1 field throws ClassCastException, which run catches and reports as
     * 1035.
     */
    private void fillItem(BaseDictionaryData item) {
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String fieldName = entry.getKey();
            Object value = entry.getValue();
            // field type 1 holds an Integer, 5 a Long, anything else a String
            switch (item.getFieldType(fieldName)) {
                case 1:
                    item.setIntValue(fieldName, (Integer) value);
                    break;
                case 5:
                    item.setLongValue(fieldName, (Long) value);
                    break;
                default:
                    item.setStringValue(fieldName, (String) value);
                    break;
            }
        }
        // The local customer id is found through CustomerBankRecordId. It is written as an int or
        // widened to long to match Customer_ID's field type, and skipped for any other type.
        int customerId = profile.getCustomer(params.getString("CustomerBankRecordId")).getId();
        int fieldType = item.getFieldType("Customer_ID");
        if (fieldType == 1) {
            item.setIntValue("Customer_ID", customerId);
        } else if (fieldType == 5) {
            item.setLongValue("Customer_ID", (long) customerId);
        }
    }

    /**
     * run casts the result to BaseResponseHandler to pass it to sendRequest, so each parser here
     * must be one.
     */
    private ResponseStatus newProcessor() {
        ResponseStatus processor = null;
        switch (dictionaryName) {
            case "RemoteCorresp":
                processor = new TempIdMappingParser();
                break;
            case "GoodsService":
                processor = new StatusElementParser();
                break;
            default:
                break;
        }
        return processor;
    }

    @Override
    public void run() {
        try {
            ResponseStatus processor = newProcessor();
            AsyncTaskBase task;
            if (sendRequest(buildRequestDocument(), (BaseResponseHandler) processor)) {
                if (processor.isSuccess()) {
                    // Only level-1 dictionaries have their local copy updated here; others only
                    // get the UI notification.
                    if (DictionaryCatalog.levelOf(dictionaryName) == 1) {
                        DictionaryCatalog catalog = AppServices.getDataManager().getDictionary(dictionaryName);
                        BaseDictionaryData parent = DictionaryCatalog.createStructure(dictionaryName);
                        // The filter comes from a fresh structure of the same dictionary, scoped
                        // to the profile. searchDictionary returns the current local rows, which
                        // are patched and then saved as a whole list.
                        FilterStatement filter = parent.buildFilter(profile, catalog, null);
                        List<BaseDictionaryData> data = AppServices.getDatabase().searchDictionary(catalog, filter, null);
                        // For an existing item, only the first row with the same bank record id is
                        // replaced. If no row matches, the list is saved unchanged.
                        if (item != null) {
                            for (int i = 0; i < data.size(); ++i) {
                                if (data.get(i).getBankRecordId().equals(item.getBankRecordId())) {
                                    fillItem(item);
                                    data.set(i, item);
                                    break;
                                }
                            }
                        } else {
                            // The new row takes its bank record id from the processor's extra
                            // value before its fields are filled.
                            BaseDictionaryData newItem = DictionaryCatalog.createStructure(dictionaryName);
                            newItem.setBankRecordId(processor.getExtra());
                            fillItem(newItem);
                            data.add(newItem);
                        }
                        // The list is saved under the session user id, not the customer id written
                        // into Customer_ID.
                        int customerId = profile.getSession().getUserId();
                        AppServices.getDatabase().saveDictionary(customerId, catalog, data);
                    }
                    // 1040 is posted only on success and 1035 on every failure path. Only a
                    // rejected response carries the server message.
                    task = new SaveDictionaryTask(this, 1040, 199);
                } else {
                    // Only this path attaches the server's message to the UI task.
                    task = new SaveDictionaryTask(this, 1035, 199);
                    ((SaveDictionaryTask) task).setText(processor.getMessage());
                }
            } else {
                task = new SaveDictionaryTask(this, 1035, 199);
            }
            // Posted tasks auto-remove, and finally drops this task from the request manager even
            // if posting throws.
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception ex) {
            // The catch also covers the local reload and save, so a failure after a successful
            // server call still posts 1035.
            AsyncTaskBase failTask = new SaveDictionaryTask(this, 1035, 199);
            failTask.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, failTask);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
