/*
 * Loads either an analytic category report or a daily statement graph for the accounts and filters
 * in the task's Bundle, all read once in the constructor. run picks the request by operationType:
 * 0 and 1 go to the analytic request, and any other value, including the default 2, goes to the
 * statement graph. Both requests carry the same p element from fillRequest, and both parsers are
 * built with Currency.RUB. Each posts its parsed object on a DictionaryRequestTask with code 1020
 * or 1035; exceptions post 1035, and the task always leaves the request manager.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.account.AmountFormatter;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.CategoryReport;
import app.model.CustomerContext;
import app.model.Statement;
import app.xml.CurrencyAmountParser;
import app.xml.DailyStatementParser;

public class StatementGraphTask extends BaseRequestTask {

    private int[] accountIds;
    private String customerRecordId;
    private String startDate;
    private String endDate;
    private String minAmount;
    private String maxAmount;
    private String tspId;
    private String phoneNumber;
    /**
     * Defaults to 2 when absent; it selects the request in run, is sent as attribute t, and is
     * passed to the analytic parser.
     */
    private int operationType;
    private String status;

    public StatementGraphTask(MBSClient client, String taskKey, ClientProfile profile,
                              Bundle data) {
        super(client, taskKey, profile, data);
        customerRecordId = data.getString("CustomerBankRecordId", "");
        accountIds = data.getIntArray("AccountsIds");
        startDate = data.getString("StartDatePeriod", "");
        endDate = data.getString("EndDatePeriod", "");
        // Amounts are formatted once here; a null formatter result becomes an empty attribute in
        // fillRequest.
        minAmount = AmountFormatter.formatString(data
                .getString("MinAmount"));
        maxAmount = AmountFormatter.formatString(data
                .getString("MaxAmount"));
        tspId = data.getString("TSP_ID", "");
        phoneNumber = data.getString("PHONE_NUMBER", "");
        operationType = data.getInt("OperationType", 2);
        status = data.getString("Status", "");
    }

    /**
     * Statement graph request; after a failed send the event carries a null statement.
     */
    private void loadStatementGraph() {
        Document requestBody = createRequest("dictionary",
                "statementgraph40", "sbp");
        fillRequest(requestBody);
        DailyStatementParser parser = new DailyStatementParser(Currency.RUB);
        boolean success = sendRequest(requestBody, parser);
        Statement statement = null;
        if (success) {
            statement = parser.getStatement();
        }
        int resultType = success ? 1020
                : 1035;
        AsyncTaskBase event = new DictionaryRequestTask(this,
                resultType, 199);
        event.setResult(statement);
        event.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
    }

    /**
     * Shared by both requests; every field is sent, with missing string keys sent as empty
     * strings.
     */
    private void fillRequest(Document requestBody) {
        Element element = requestBody.createElement("p");
        element.setAttribute("g",
                customerRecordId);
        element.setAttribute("s", startDate);
        element.setAttribute("e", endDate);
        element.setAttribute("t",
                String.valueOf(operationType));
        element.setAttribute("a",
                minAmount != null ? minAmount : "");
        element.setAttribute("b",
                maxAmount != null ? maxAmount : "");
        element.setAttribute("n", tspId);
        element.setAttribute("ph", phoneNumber);
        element.setAttribute("status", status);
        // Unknown account ids are skipped; each known account adds an a child with its number and
        // the branch BIC from its card link.
        if (accountIds != null) {
            for (int aTmp : accountIds) {
                Account account = profile.getAccountById(aTmp);
                if (account != null) {
                    CustomerContext context = profile
                            .getCardLink(account.getBranchesCustomersId());
                    Element a = requestBody
                            .createElement("a");
                    a.setAttribute("a",
                            account.getAccountNumber());
                    a.setAttribute("f", context
                            .getBranch().getBic());
                    element.appendChild(a);
                }
            }
        }
        requestBody.getDocumentElement().appendChild(element);
    }

    /**
     * Analytic request; on this path the parser receives operationType as 0 or 1, and a failed
     * send leaves the detail null.
     */
    private void loadSbpAnalytic() {
        Document requestBody = createRequest("dictionary", "sbp",
                "analytic");
        fillRequest(requestBody);
        CurrencyAmountParser parser = new CurrencyAmountParser(Currency.RUB,
                operationType);
        boolean success = sendRequest(requestBody, parser);
        CategoryReport detail = null;
        if (success) {
            detail = parser.getDetail();
        }
        int resultType = success ? 1020
                : 1035;
        AsyncTaskBase event = new DictionaryRequestTask(this,
                resultType, 199);
        event.setResult(detail);
        event.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
    }

    @Override
    public void run() {
        try {
            // Only 0 and 1 choose the analytic request; every other value loads the statement
            // graph.
            switch (operationType) {
                case 0:
                case 1:
                    loadSbpAnalytic();
                    break;
                default:
                    loadStatementGraph();
                    break;
            }
        } catch (Exception e) {
            // errors post a failure event; the task is still completed below
            AsyncTaskBase event = new DictionaryRequestTask(this, 1035, 199);
            event.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
