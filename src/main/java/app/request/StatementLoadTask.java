/*
 * Loads one page of account statement entries. The arguments become a "p" element with filters,
 * the selected accounts and optional correspondent account/BIC pairs. That element is sent as a
 * "dictionary" "all" request to one of two connectors, chosen by GROUPED_BY_DAYS. The parsed items
 * are flattened into a StatementPage together with the parser's params, and HasMoreData is written
 * back into the task arguments. A DictionaryRequestTask is posted under requestId with 1020 on
 * success or 1035 on any failure.
 */
package app.request;

import android.os.Bundle;

import app.account.AmountFormatter;
import app.account.PaymentFormatUtils;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.StatementParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.StatementParams;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StatementLoadTask extends BaseRequestTask {
    public StatementLoadTask(MBSClient parent, String requestId, ClientProfile caller, Bundle arguments) {
        super(parent, requestId, caller, arguments);
    }

    /**
     * Amounts are normalised by AmountFormatter, and a null result is sent as "". Every filter
     * attribute is written even when empty.
     */
    private void appendStatementParams(Document request) {
        int[] accountArray = params.getIntArray("AccountsIds");
        int pageNumber = params.getInt("PageNumber", 0);
        String minAmount = AmountFormatter.formatString(params.getString("MinAmount"));
        String maxAmount = AmountFormatter.formatString(params.getString("MaxAmount"));

        Element paramsNode = request.createElement("p");
        paramsNode.setAttribute("s", params.getString("StartDatePeriod", ""));
        paramsNode.setAttribute("e", params.getString("EndDatePeriod", ""));
        paramsNode.setAttribute("t", params.getString("OperationType", ""));
        paramsNode.setAttribute("a", minAmount != null ? minAmount : "");
        paramsNode.setAttribute("b", maxAmount != null ? maxAmount : "");
        paramsNode.setAttribute("g", params.getString("PaymentPurpose", ""));
        paramsNode.setAttribute("c", params.getString("OnlyBudget", ""));
        paramsNode.setAttribute("card", params.getString("CardOperations", ""));
        paramsNode.setAttribute("p", String.valueOf(pageNumber));
        paramsNode.setAttribute("n", params.getString("NationalEquivalent", ""));
        paramsNode.setAttribute("r", params.getString("Revaluation", ""));

        // AccountsIds are local account ids, and ids the profile does not know are skipped. Each
        // known account contributes its number and the BIC of its branch via the card link. A null
        // AccountsIds array throws here, which run reports as 1035.
        for (int bankRecordId : accountArray) {
            Account account = profile.getAccountById(bankRecordId);
            if (account != null) {
                Element element = request.createElement("a");
                element.setAttribute("a", account.getAccountNumber());
                element.setAttribute("f", profile.getCardLink(account.getBranchesCustomersId()).getBranch().getBic());
                paramsNode.appendChild(element);
            }
        }

        String[] accountsCorrespondent = params.getStringArray("CONTRACTORS_ACCOUNTS");
        String[] bicCorrespondent = params.getStringArray("CONTRACTORS_BICS");
        // Pairs are sent only when both arrays exist and have equal length. For example, 3
        // accounts and 2 BICs send no "s" elements at all.
        if (accountsCorrespondent != null && bicCorrespondent != null && accountsCorrespondent.length == bicCorrespondent.length) {
            for (int i = 0; i < accountsCorrespondent.length; i++) {
                Element element = request.createElement("s");
                element.setAttribute("a", accountsCorrespondent[i]);
                element.setAttribute("f", bicCorrespondent[i]);
                paramsNode.appendChild(element);
            }
        }

        // Receivers go in their own "c" element after all account elements.
        Element node = request.createElement("c");
        node.setAttribute("n", params.getString("Receivers", ""));
        paramsNode.appendChild(node);
        request.getDocumentElement().appendChild(paramsNode);
    }

    @Override
    public void run() {
        try {
            String connectorId = params.getBoolean("GROUPED_BY_DAYS", false) ? "statementdocsbyday" : "statementdocs";
            Document request = createRequest("dictionary", connectorId, "all");
            appendStatementParams(request);
            StatementParser processor = new StatementParser();
            AsyncTaskBase task;
            if (sendRequest(request, processor)) {
                List data = PaymentFormatUtils.flattenTree(processor.getItems());
                // True only when the page is non-empty and processor.isEnabled() is false.
                params.putBoolean("HasMoreData",
                        !(data == null || data.isEmpty() || processor.isEnabled()));
                StatementPage page = new StatementPage();
                // The page's own flag is always false here; the more-data signal is carried only
                // by HasMoreData in the arguments.
                page.setHasMore(false);
                page.setItems(data);
                page.setParams(processor.getParams());
                task = new DictionaryRequestTask(this, 1020, 199);
                ((DictionaryRequestTask) task).setResult(page);
            } else {
                // Each failure path clears HasMoreData so a failed load never signals another
                // page.
                params.putBoolean("HasMoreData", false);
                task = new DictionaryRequestTask(this, 1035, 199);
            }
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception ex) {
            // Any error is reported as a failed load.
            params.putBoolean("HasMoreData", false);
            AsyncTaskBase failTask = new DictionaryRequestTask(this, 1035, 199);
            failTask.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, failTask);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }

    /**
     * Holder posted as the DictionaryRequestTask result: the flattened items, the parser's
     * statement params and a more-data flag.
     */
    public static class StatementPage {
        private List items;
        private StatementParams params;
        private boolean hasMore;

        public StatementPage() {
        }

        public List getItems() {
            return items;
        }

        public StatementParams getParams() {
            return params;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public void setItems(List items) {
            this.items = items;
        }

        public void setParams(StatementParams params) {
            this.params = params;
        }
    }
}
