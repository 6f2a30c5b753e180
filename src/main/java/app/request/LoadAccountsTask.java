/*
 * Fetches the user's accounts and links each one to a cached customer context. On success it
 * stores the list in the database under the current user's id, puts it in AccountCache, and queues
 * a DictionaryRequestTask with 1020. An empty list or a failed request instead adds an error
 * message and queues 1045, leaving stored accounts as they were.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import java.util.List;

import org.w3c.dom.Document;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.CustomerContext;
import app.xml.AccountParser;

public class LoadAccountsTask extends BaseRequestTask {

	public LoadAccountsTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
	}
	private void applyRates(List<Account> accounts) {
		// link each account to its customer context by bank and customer name
		for (Account item : accounts) {
			// An account missing a bank or customer name keeps its current branches customers id.
			// So does one whose lookup finds no context.
			if (TextUtils.isEmpty(item.getBankName()) || TextUtils.isEmpty(item.getCustomerName()))
				continue;
			CustomerContext context = AccountCache.findCustomerContext(item.getBankName(), item.getCustomerName());
			if (context != null) {
				item.setBranchesCustomersId(context.getIndex());
			}
		}
	}
	
	@Override
	public void run() {
		try {
			// A cancelled task returns before sending anything, yet the finally block still
			// removes it from the request manager.
			if (isCancelled())
				return;
			Document request =  super.createRequest("dictionary", "account", "user");
			AccountParser responseParser = new AccountParser();
			AsyncTaskBase uiTask;
			if (super.sendRequest(request, responseParser)) {
				List<Account> accounts = responseParser.getAccounts();
				
				if (accounts.size() > 0) {
					applyRates(accounts);
					// The accounts are saved to the database before the cache is replaced.
					AppServices.getDatabase().saveAccounts(AccountCache.getUser().getUserId(), accounts);
					AccountCache.setAccounts(accounts);
					
				} else {
					errors.add(new Errors(0, "0", MBSClient.getInstance().getString(R.string.no_accounts)));
					uiTask = new DictionaryRequestTask(this, 1045, 199);
					uiTask.setAutoRemove(true);
					AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
					return;
				}
			} else {
				// This error is inserted at index 0, so it comes before any errors already in the
				// list.
				errors.add(0, new Errors(0, "0", MBSClient.getInstance().getString(R.string.accounts_load_error)));
				uiTask = new DictionaryRequestTask(this, 1045, 199);
				uiTask.setAutoRemove(true);
				AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
				return;
			}
			uiTask = new DictionaryRequestTask(this, 1020, 199);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
		} catch (Exception ignored) {
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
