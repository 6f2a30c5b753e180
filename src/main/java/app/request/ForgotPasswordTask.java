/*
 * Sends a password-recovery request with the login and INN from params, and needs no session. On
 * success the parsed attempt counters, security question and temporary ID are written into params
 * and an event with code 1040 is queued; a failed send or an exception queues code 1035. The task
 * always removes itself from the request manager.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.SettingsParser;

public class ForgotPasswordTask extends BaseRequestTask {

    public ForgotPasswordTask(MBSClient client, String taskKey, ClientProfile profile,
                              Bundle data) {
        super(client, taskKey, profile, data);
    }

    /**
     * The user is not signed in while recovering the password.
     */
    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    public void run() {
        try {
            Document requestBody = createRequest("allowed",
                    "forgotpassword", "");
            // A missing Login or INN is sent as an empty attribute.
            String login = params.getString("Login", "");
            String iin = params.getString("INN", "");
            Element element = requestBody.createElement("p");
            element.setAttribute("l", login);
            element.setAttribute("i", iin);
            requestBody.getDocumentElement().appendChild(element);
            SettingsParser parser = new SettingsParser();
            AsyncTaskBase event;
            if (sendRequest(requestBody, parser)) {
                // The parser's getters map onto recovery keys: account code to answer attempts,
                // sac code to password attempts, qualifier to the question, title to the temp ID.
                // The event carries no result, so params is where these values are returned.
                params.putString("AnswerAttemptsNumber",
                        parser.getAccountCode());
                params.putString("PasswordAttemptsNumber",
                        parser.getSacCode());
                params.putString("Question", parser.getQualifier());
                params.putString("TempID", parser.getTitle());
                event = new DictionaryRequestTask(this,
                        1040, 199);
            } else {
                event = new DictionaryRequestTask(this,
                        1035,
                        199);
            }
            event.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
        } catch (Exception e) {
            // errors are reported as a failed request; the task is still completed below
            AsyncTaskBase event = new DictionaryRequestTask(this,
                    1035,
                    199);
            event.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
        } finally {
            // Runs after success, failure and exceptions alike, so the task never stays
            // registered.
            AppServices.getRequestManager().remove(this);
        }
    }

}
