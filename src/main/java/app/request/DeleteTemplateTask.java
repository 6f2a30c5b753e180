/*
 * Deletes a saved template on the server, addressed by its template type and bank record id, and
 * queues a DictionaryRequestTask with 2040 or 2045 under this request id. Success needs a
 * delivered request and a reply status of exactly "1". Any other status adds a general error.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;
import com.valritix.mbcphone.structures.Template;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.StatusParser;

public class DeleteTemplateTask extends BaseRequestTask {
	
	protected Template template;
	
	public DeleteTemplateTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
		template = bundle.getParcelable("Document");
	}

	@Override
	public void run() {
		try {
			// The template type from the parceled Document gives the request's second name part. A
			// missing template throws here, so no UI task is queued.
			Document request = super.createRequest("document", template.getTemplateType(), "deletetemplate");
			Element itemElement =  request.createElement("p");
			itemElement.setAttribute("a", template.getBankRecordId());
			request.getDocumentElement().appendChild(itemElement);
			StatusParser responseParser = new StatusParser();
			boolean isSuccess = super.sendRequest(request, responseParser);
			if (isSuccess) {
				isSuccess = "1".equals(responseParser.getStatusValue());
				if (!isSuccess) {
					errors.add(new Errors(0, "0", AppServices.getString(R.string.AuthGeneralError)));
				}
			}
			int resultCode = isSuccess ? 2040 : 2045;
			AsyncTaskBase uiTask = new DictionaryRequestTask(this, resultCode, 199);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
			
		} catch (Exception ignored) {
		} finally {
			// This runs on every path, so the request manager drops this task even after an
			// exception.
			AppServices.getRequestManager().remove(this);
		}
	}
}
