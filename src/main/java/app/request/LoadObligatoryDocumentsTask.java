/*
 * Asks the server for counts of mandatory notifications for one customer and the requested
 * document types. It copies the counts for FreeDocFromBank and News into the current user's
 * parameters. On success it queues a DictionaryRequestTask with 1020; on failure it adds an error
 * and queues 1035.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.AttributeMapParser;

public class LoadObligatoryDocumentsTask extends BaseRequestTask {

	public LoadObligatoryDocumentsTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
	}

	@Override
	public void run() {
		try {
			String customerBankId = params.getString("CustomerBankRecordId", "");
			String[] documentTypes = params.getStringArray("DocumentTypes");
			Document request = super.createRequest("count", "mandatory", "notification");
			// The request body is one p element. It holds an f element with the customer's bank
			// record id, empty when absent, and one t element per document type.
			Element requestData = request.createElement("p");
			Element customerElement = request.createElement("f");
			customerElement.setAttribute("g", customerBankId);
			requestData.appendChild(customerElement);
			// With no DocumentTypes array, only the customer element is sent and no user parameter
			// changes.
			if (documentTypes != null) {
				for (String documentType : documentTypes) {
					Element typeElement = request.createElement("t");
					typeElement.setAttribute("n", documentType);
					requestData.appendChild(typeElement);
				}
			}
			request.getDocumentElement().appendChild(requestData);
			AttributeMapParser responseParser = new AttributeMapParser();
			boolean isSuccess = super.sendRequest(request, responseParser);
			int resultCode;
			AsyncTaskBase uiTask;
			if (isSuccess) {
				Map<String,String> counts = responseParser.getValues();
				if (documentTypes != null) {
					String value;
					for (String documentType : documentTypes) {
						value = counts.get(documentType);
						// A type missing from the reply is stored as an empty string, so an
						// earlier count is overwritten rather than kept.
						value = (value == null) ? "" : value;
						// Only these two types are copied. Counts for other requested types are
						// looked up and then dropped.
						switch (documentType) {
							case "FreeDocFromBank":
								AccountCache.getUser().getParameters().put("NeedToReadMessagesFromBank", value);
								break;
							case "News":
								AccountCache.getUser().getParameters().put("NeedToReadNews", value);
						}
					}
				}
				resultCode = 1020;
				uiTask = new DictionaryRequestTask(this, resultCode, 199);
			} else {
				errors.add(new Errors(0, "0", AppServices.getString(R.string.obligatory_documents_load_error)));
				resultCode = 1035;
				uiTask = new DictionaryRequestTask(this, resultCode, 199);
			}
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
		} catch (Exception ignored) {
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
