/*
 * Renames an account on the server and then copies the new name into the local account. The run
 * builds a dictionary rename request from the account's bank record id and the requested name,
 * sends it, and checks the returned status. After success, failure or an exception, a
 * self-removing result task is queued under the request id, and the task then removes itself from
 * the request manager.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.StatusParser;

public class AccountRenameTask extends BaseRequestTask {

    public AccountRenameTask(MBSClient svc, String requestId,
                             ClientProfile profile, Bundle data) {
        super(svc, requestId, profile, data);
    }

    @Override
    public void run() {
        try {
            // If the lookup returns null, the getBankRecordId call below throws, and the catch
            // reports the general error with code 1035.
            Account account = profile.getAccountById(params.getInt("AccountID"));

            String name = params.getString("Name");
            Document xml = createRequest("dictionary", "rename", "account");
            Element p = xml.createElement("p");
            p.setAttribute("i", account.getBankRecordId());
            p.setAttribute("n", name);
            xml.getDocumentElement().appendChild(p);

            StatusParser parser = new StatusParser();
            boolean success = sendRequest(xml, parser);
            if (success) {
                // A delivered reply is not enough: the status must be exactly "1", otherwise the
                // general error is added and the local account stays untouched.
                success = "1".equals(parser.getStatusValue());
                if(!success) {
                    errors.add(new Errors(0, "0", AppServices.getString(R.string.AuthGeneralError)));
                } else {
                    // The local name is changed and saved only after the server confirmed it, so
                    // the stored name does not run ahead of the server.
                    account.setClientName(name);
                    AppServices.getDatabase().saveAccount(account);
                }
            }

            // A send or status failure queues 1035, the same code the catch queues; only a
            // confirmed rename queues 1040.
            int answer = success ? 1040 : 1035;
            AsyncTaskBase task = new DictionaryRequestTask(this, answer, 199);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
            // при ошибке отправляется ответ 1035
            errors.add(new Errors(0, "0", AppServices.getString(R.string.AuthGeneralError)));
            AsyncTaskBase task = new DictionaryRequestTask(this, 1035, 199);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } finally {
            // Runs on every path, including after an exception, so a finished task does not stay
            // registered.
            AppServices.getRequestManager().remove(this);
        }
    }

}
