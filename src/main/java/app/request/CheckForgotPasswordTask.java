/*
 * Sends a "check forgotpassword" request with the temporary id and answer taken from params, and
 * it does not need a session. The outcome is posted as a dictionary result task, queued under
 * requestId. On success, the fields of the parsed reply are written back into the same params
 * Bundle before the success-coded task is built.
 */
package app.request;

import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.SettingsParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheckForgotPasswordTask extends BaseRequestTask{
	
	public CheckForgotPasswordTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}

	/**
	 * The user is not signed in while recovering the password.
	 */
	@Override
	public boolean requiresSession() {
		return false;
	}
	
	@Override
	public void run()
	{
		try
		{
			Document doc = createRequest( "check", "forgotpassword", "" );
			
			String tempId = params.getString("TempID", "");
			String answer = params.getString("Answer", "");
			
			Element request = doc.createElement("p");
    		request.setAttribute("ti", tempId);
    		request.setAttribute("a", answer);
    		doc.getDocumentElement().appendChild(request);
    		
    		SettingsParser checkCodeResponse = new SettingsParser();
    		boolean ok = sendRequest(doc, checkCodeResponse);
    		AsyncTaskBase resultTask;
			if(ok)
			{
				// The parsed values go into params before the result task is created. TempID is
				// overwritten with the value from the reply, so it replaces the id that was just
				// sent.
				params.putString("AnswerAttemptsNumber", checkCodeResponse.getAccountCode());
				params.putString("PasswordAttemptsNumber", checkCodeResponse.getSacCode());
				params.putString("Question", checkCodeResponse.getQualifier());
				params.putString("TempID", checkCodeResponse.getTitle());
				params.putString("Errors", checkCodeResponse.getExtra());
				params.putBoolean("IsAllowOperation", checkCodeResponse.isVerified());
				resultTask = new DictionaryRequestTask(this, 1040, 199);
			}
			else
				resultTask = new DictionaryRequestTask(this, 1035, 199);
			
    		resultTask.setAutoRemove(true);
    		AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
		}
		catch(Exception e) { /* IGNORE */ }
		finally
		{
			// This sits in finally, so the task leaves the request manager whether the request
			// succeeded, failed or threw.
			AppServices.getRequestManager().remove(this);
		}
	}

}
