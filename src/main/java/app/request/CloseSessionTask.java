/*
 * Ends a session locally, then on the server: clears the stored error code, resets the session
 * state and document status to 0, clears the profile and sends "auth"/"closesession".
 */
package app.request;

import android.os.Bundle;

import app.xml.BaseResponseHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

public class CloseSessionTask extends BaseRequestTask {

    public CloseSessionTask(MBSClient client, String requestId, ClientProfile profile, Bundle data) {
        super(client, requestId, profile, data);
    }

    @Override
    public void run() {
        try {
            profile.getSession().getBundle().remove("ErrorCode");
            profile.getSession().setSessionState(0);
            AppServices.getDataManager().setDocumentStatus(profile, 0);
            profile.clear();
            // This request is sent last, so the local reset has already happened if it fails. Any
            // exception is swallowed and nothing is reported.
            super.sendRequest("auth", "closesession", "", new BaseResponseHandler());
        } catch (Exception ex) {
            // nop
        }
    }
}
