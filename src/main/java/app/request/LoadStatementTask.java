/*
 * Loads a statement report for one account, using filters read from the bundle in the constructor.
 * Operation types 0 and 1 take the analytic request, and any other type takes the daily graph
 * request. Both are built with appendFilters and parsed in the account's currency. Each path
 * queues a DictionaryRequestTask with the parsed result and 1020, or 1035 on failure. Any
 * exception also ends in a 1035 task.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.account.AmountFormatter;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.CategoryReport;
import app.model.Statement;
import app.xml.CurrencyAmountParser;
import app.xml.DailyStatementParser;

public class LoadStatementTask extends BaseRequestTask {

	private Account account;
	private int accountId;
	private int operationType;
	private String startDate;
	private String endDate;
	private String minAmount;
	private String maxAmount;
	private String receivers;
	
	public LoadStatementTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
		// Missing values default to account id -1, empty dates and receivers, and operation type
		// 2, which selects the graph request. The amount bounds pass through AmountFormatter, and
		// null results are sent as empty attributes.
		accountId = bundle.getInt("AccountID", -1);
		startDate = bundle.getString("StartDatePeriod", "");
		endDate = bundle.getString("EndDatePeriod", "");
		minAmount = AmountFormatter.formatString(bundle.getString("MinAmount"));
		maxAmount = AmountFormatter.formatString(bundle.getString("MaxAmount"));
		receivers = bundle.getString("Receivers", "");
		operationType = bundle.getInt("OperationType", 2);
	}

	private void loadGraph() {
		Document request = super.createRequest("dictionary", "statementgraph40", "all");
		appendFilters(request); 
		DailyStatementParser responseParser = new DailyStatementParser(account.getCurrency());
		boolean isSuccess = sendRequest(request, responseParser);
		Statement statement = null;
		if (isSuccess) {
			statement = responseParser.getStatement();
		}
		int resultCode = isSuccess ? 1020 : 1035;
		AsyncTaskBase uiTask = new DictionaryRequestTask(this, resultCode, 199);
		uiTask.setResult(statement);
		uiTask.setAutoRemove(true);
		AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
	}
	
	private void appendFilters(Document request) {
		Element filtersElement = request.createElement("p");
		filtersElement.setAttribute("s", startDate);
		filtersElement.setAttribute("e", endDate);
		filtersElement.setAttribute("t", String.valueOf(operationType));
		filtersElement.setAttribute("a", minAmount != null ? minAmount : "");
		filtersElement.setAttribute("b", maxAmount != null ? maxAmount : "");
		filtersElement.setAttribute("g", "");
		filtersElement.setAttribute("c", "0");
		// The sh flag is added for every type except 2. So the default graph request omits it,
		// while types 0 and 1 send it.
		if (operationType != 2) {
			filtersElement.setAttribute("sh", "1");
		}

		if (account != null) {
			Element accountElement = request.createElement("a");
			accountElement.setAttribute("a", account.getAccountNumber());
			// The bank's short name comes through the account's branches customers id. If
			// getBranchCustomer returns null, this chained call throws, and run then queues 1035.
			String bankName = AccountCache.getBranchCustomer(account.getBranchesCustomersId()).getBranch().getNameShort();
			accountElement.setAttribute("f", bankName);
			filtersElement.appendChild(accountElement);
		}
		Element receiversElement = request.createElement("c");
		receiversElement.setAttribute("n", receivers);
		filtersElement.appendChild(receiversElement);
		request.getDocumentElement().appendChild(filtersElement);
	}

	private void loadAnalytic() {
		Document request = super.createRequest("dictionary", "statement", "analytic");
		appendFilters(request);
		CurrencyAmountParser responseParser = new CurrencyAmountParser(account.getCurrency(), operationType);
		boolean isSuccess = sendRequest(request, responseParser);
		CategoryReport detail = null;
		if (isSuccess) {
			detail = responseParser.getDetail();
		}
		int resultCode = isSuccess ? 1020 : 1035;
		AsyncTaskBase uiTask = new DictionaryRequestTask(this, resultCode, 199);
		uiTask.setResult(detail);
		uiTask.setAutoRemove(true);
		AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
	}
	
	@Override
	public void run() {
		try {
			// The account is resolved at run time, not in the constructor. A null account makes
			// the currency lookup in either load method throw, which ends in the catch.
			account = AccountCache.getAccount(accountId);
			if (operationType == 0 || operationType == 1) {
				loadAnalytic();
			} else {
				loadGraph();
			}
		} catch (Exception e) {
			AsyncTaskBase uiTask = new DictionaryRequestTask(this, 1035, 199);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
