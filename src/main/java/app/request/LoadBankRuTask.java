/*
 * Looks up a bank by the BIC in params. On success it saves the bank's correspondent accounts
 * under that BIC and queues a DictionaryRequestTask carrying the bank. On failure the task carries
 * null with 2035.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BankRu;
import com.valritix.mbcphone.structures.ClientProfile;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.BankInfoParser;

public class LoadBankRuTask extends BaseRequestTask {

	public LoadBankRuTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
	}

	@Override
	public void run() {
		try {
			String bic = params.getString("BIC");
			// This task does not build a Document. It adds the BIC as parameter d and uses the
			// sendRequest overload that takes the request name parts directly.
			addParam("d", bic);
			BankInfoParser bankParser = new BankInfoParser();
			boolean isSuccess = super.sendRequest("dictionary", "bankru", "getfull", bankParser);
			BankRu bankRu = null;
			if (isSuccess) {
				bankRu = bankParser.getBank();
				AppServices.getDatabase().saveCorrAccounts(bankParser.getCorrAccounts(), bic);
			}
			int resultCode = isSuccess ? 2020 : 2035;
			AsyncTaskBase uiTask = new DictionaryRequestTask(this, resultCode, 199);
			uiTask.setResult(bankRu);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
		} catch (Exception ignored) {
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
