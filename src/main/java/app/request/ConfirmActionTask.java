/*
 * Handles ACCEPT and CONFIRM document actions itself, doing a forced put when putAction is FORCE
 * and a plain put otherwise. Every other action goes to the parent's run.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

public class ConfirmActionTask extends DocumentActionTask {

	public ConfirmActionTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
	}

	@Override
	protected boolean isSignAction() {
		return super.isSignAction() || "ACCEPT".equals(actionId) || "CONFIRM".equals(actionId);
	}
	
	@Override
	public void run() {
		try {
			switch (actionId) {
				case "ACCEPT":
				case "CONFIRM":
					if ("FORCE".equals(putAction)) putForced();
					else put();
					break;
				default:
					super.run();
			}
		} catch (Exception ignored) {
			// On any exception the task state is reset first, and the collected errors then go to
			// the action manager as this request id's error result.
			reset();
			AppServices.getActionManager().setErrorResult(requestId, errors);
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
	
}
