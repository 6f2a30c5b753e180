/*
 * Deletes one item from a named dictionary on the server and queues a DictionaryRequestTask with
 * the outcome under this request's id. The dictionary name and the item come from the bundle, and
 * the request carries the item's bank record id. Success needs both a delivered request and a set
 * flag in the reply.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.FlagParser;

public class DeleteDictionaryItemTask extends BaseRequestTask {

	private String dictionaryName;
	private BaseDictionaryData itemData;
	
	public DeleteDictionaryItemTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
		dictionaryName = bundle.getString("DictionaryName");
		itemData = bundle.getParcelable("DictionaryItemData");
	}

	@Override
	public void run() {
		try {
			// The dictionary name is lowercased for the request. A missing name throws here, so no
			// UI task is queued and only the finally block runs.
			Document request = super.createRequest("dictionary", dictionaryName.toLowerCase(), "delete");
			Element itemElement =  request.createElement("p");
			itemElement.setAttribute("i", itemData.getBankRecordId());
			request.getDocumentElement().appendChild(itemElement);
			FlagParser responseParser = new FlagParser();
			boolean isSuccess = super.sendRequest(request, responseParser);
			if (isSuccess) {
				// A reply that arrives without the flag still counts as failure and adds a general
				// error message.
				isSuccess = responseParser.isFlagSet();
				if (!isSuccess) {
					errors.add(new Errors(0, "0", AppServices.getString(R.string.AuthGeneralError)));
				}
			}
			int resultCode = isSuccess ? 2060 : 2065;
			AsyncTaskBase uiTask = new DictionaryRequestTask(this, resultCode, 199);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
			
		} catch (Exception ignored) {
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
