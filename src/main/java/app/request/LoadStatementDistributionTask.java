/*
 * Requests one page of statement distribution headers for an account taken from AccountCache. It
 * queues a DictionaryRequestTask with the parsed list and 1020, or null with 1035 on failure.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.StatementDistribution;

import java.util.List;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.DistributionParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoadStatementDistributionTask extends BaseRequestTask {

	public LoadStatementDistributionTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
	}

	@Override
	public void run() {
		try {
			int accountId = params.getInt("AccountID");
			int page = params.getInt("PageNumber", 0);
			// An unknown AccountID gives a null account. The account number and customer name are
			// then sent as empty strings, and the request still goes out.
			Account account = AccountCache.getAccount(accountId);
			Document request = super.createRequest("dictionary", "StatementDistribution", "headers");
			Element headersElement = request.createElement("p");
			headersElement.setAttribute("a", account != null ? account.getAccountNumber() : "");
			headersElement.setAttribute("g", account != null ? account.getCustomerName() : "");
			headersElement.setAttribute("p", String.valueOf(page));
			request.getDocumentElement().appendChild(headersElement);
			DistributionParser parser = new DistributionParser();
			boolean isSuccess = super.sendRequest(request, parser);
			List<StatementDistribution> distributions = null;
			if (isSuccess) {
				distributions = parser.getDistributions();
				// More pages are reported only when the page had entries and the parser's enabled
				// flag is off. For example, three entries with the flag set give false.
				boolean hasMore = distributions != null && !distributions.isEmpty() && !parser.isEnabled();
				// On failure HasMoreData is not written, so params keep any earlier value.
				params.putBoolean("HasMoreData", hasMore);
			}
			int resultCode = isSuccess ? 1020 : 1035;
			AsyncTaskBase uiTask = new DictionaryRequestTask(this, resultCode, 199);
			uiTask.setResult(distributions);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
		} catch (Exception ignored) {
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
