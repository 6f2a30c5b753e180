/*
 * Submits the chosen recovery question and its answer as a "choose forgotpassword question"
 * request, then queues a dictionary result task under requestId. Success needs both a delivered
 * reply and a status value of "1". Any other outcome, including an exception, queues the task with
 * code 1035.
 */
package app.request;

import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.StatusParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChooseForgotPasswordQuestionTask extends BaseRequestTask{
	
	public ChooseForgotPasswordQuestionTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	@Override
	public void run()
	{
		try
		{
			Document doc = createRequest( "choose", "forgotpassword", "question" );
			
			String question = params.getString("Question", "");
			String answer = params.getString("Answer", "");
			
			Element request = doc.createElement("p");
    		request.setAttribute("q", question);
    		request.setAttribute("a", answer);
    		doc.getDocumentElement().appendChild(request);
    		
    		StatusParser status = new StatusParser();
    		boolean ok = sendRequest(doc, status);
    		// Because of the &&, the status is read only when sendRequest succeeded. A status
    		// other than "1", or a null status, counts as failure.
    		ok = ok && "1".equals(status.getStatusValue());
    			
			AsyncTaskBase resultTask = new DictionaryRequestTask(
						this, ok ? 1040 : 1035, 199);
    		resultTask.setAutoRemove(true);
    		AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
		}
		catch(Exception e)
		{
			// A result task is queued even on an exception, so something is always posted for
			// requestId.
			AsyncTaskBase resultTask = new DictionaryRequestTask(this, 1035, 199);
			resultTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
		}
		finally
		{
			AppServices.getRequestManager().remove(this);
		}
	}

}
