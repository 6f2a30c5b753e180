/*
 * Sends the StatementDistribution from params to the server with a SAVE action. It queues a
 * DistributionSaveTask with 1040 when the reply status is "1", or with 1035 otherwise.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;
import com.valritix.mbcphone.structures.StatementDistribution;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DistributionSaveTask;
import app.xml.StatusParser;

public class SaveStatementDistributionTask extends BaseRequestTask {

	public SaveStatementDistributionTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
	}

	@Override
	public void run() {
		try {
			Document request = super.createRequest("dictionary", "StatementDistribution", "put");
			Element actionElement = request.createElement("RequestedAction");
			actionElement.setAttribute("v", "SAVE");
			// The action element goes into the root first. The parceled distribution then adds its
			// own fields through appendFields, given the root and the tag name p.
			request.getDocumentElement().appendChild(actionElement);
			StatementDistribution oldDistribution = params.getParcelable("Document");
			// A missing Document parcel makes this call throw, so no UI task is queued.
			oldDistribution.appendFields(request, request.getDocumentElement(), "p", null);
			StatusParser responseParser = new StatusParser();
			boolean isSuccess = super.sendRequest(request, responseParser);
			if (isSuccess) {
				// A delivered reply with any status other than "1" still counts as failure and
				// adds a general error.
				isSuccess = "1".equals(responseParser.getStatusValue());
				if (!isSuccess) {
					errors.add(new Errors(0, "0", AppServices.getString(R.string.AuthGeneralError)));
				}
			}
			int resultCode = isSuccess ? 1040 : 1035;
			AsyncTaskBase uiTask = new DistributionSaveTask(this, resultCode, 199);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
		} catch (Exception ignored) {
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
