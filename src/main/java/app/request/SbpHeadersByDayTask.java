/*
 * Requests one page of document headers grouped by day for the document type in params.
 * fillHeaders writes the page and organisation, then a list of status codes taken from an explicit
 * Status value or from a category name looked up in the local database, then a filter element
 * built by fillQrParams. run sends the request, flattens the parser's member tree into a list and
 * posts it on a pending UI event with HasMoreData set; a failed send or an exception posts code
 * 1035.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.AmountFormatter;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.CustomerContext;
import app.model.ListItem;
import app.xml.FastPayDocumentParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SbpHeadersByDayTask extends BaseRequestTask {

    public SbpHeadersByDayTask(MBSClient client, String taskKey,
                               ClientProfile profile, Bundle data) {
        super(client, taskKey, profile, data);
    }

    private void fillHeaders(Document requestBody) {
        String categoryName = params.getString("CategoryName", "");
        String docType = params.getString("DocumentType", "");
        Element element = requestBody.createElement("p");
        int page = params.getInt("PageNumber", 0);
        String docOrgId = params.getString("CustomerBankRecordId", "");
        element.setAttribute("p", String.valueOf(page));
        element.setAttribute("g", docOrgId);
        List<Integer> intStatuses = null;
        // An explicit Status value takes precedence; CategoryName is used only when Status is
        // absent.
        if (params.containsKey("Status")) {
            int status = params.getInt("Status");
            // -1 means no status filter, -2 means the codes StatusColors merges into -2
            if (status != -1) {
                 if (status == -2) {
                    intStatuses = Arrays.asList(StatusColors.specialDocCodes);
                } else {
                    intStatuses = Collections.singletonList(status);
                }
            }
        } else if (!TextUtils.isEmpty(categoryName)) {
            // ALL gathers the status ids of every category item for this document type and
            // PAGE_NAME, in database order, without removing duplicates.
            if ("ALL".equals(categoryName)) {
                String pageName = params.getString("PAGE_NAME", "");
                List<ListItem> searchStatusesList = AppServices.getDatabase().getCategoryItems(
                        docType, pageName);
                // A null category list leaves intStatuses null, so no status elements are sent,
                // the same as having no filter.
                if (searchStatusesList != null) {
                    intStatuses = new ArrayList<Integer>();
                    for (ListItem searchStatuses : searchStatusesList) {
                        List<Integer> docStateIdTmp = AppServices.getDatabase()
                                .getStatusIds(docType, searchStatuses.getTitle());
                        if (docStateIdTmp != null) {
                            intStatuses.addAll(docStateIdTmp);
                        }
                    }
                }
            } else {
                intStatuses = AppServices.getDatabase().getStatusIds(docType,
                        categoryName);
            }
        }
        // Each status code becomes its own a child; statuses 3 and 5, for example, give two a
        // elements with s set to "3" and "5".
        if (intStatuses != null) {
            for (int statusTmp : intStatuses) {
                Element s = requestBody
                        .createElement("a");
                s.setAttribute("s",
                        Integer.toString(statusTmp));
                element.appendChild(s);
            }
        }
        // The f element is always appended, even when every filter value is empty.
        Element f = requestBody.createElement("f");
        fillQrParams(requestBody, f);
        element.appendChild(f);
        requestBody.getDocumentElement().appendChild(element);
    }

    /**
     * Writes QR type, phone, period, amount range and accounts onto the filter element; amounts
     * are normalised by AmountFormatter, and null formatter results are sent empty.
     */
    private void fillQrParams(Document requestBody, Element filter) {
        String startDate = params.getString("StartDatePeriod", "");
        String endDate = params.getString("EndDatePeriod", "");
        String minAmount = AmountFormatter.formatString(params
                .getString("MinAmount"));
        String maxAmount = AmountFormatter.formatString(params
                .getString("MaxAmount"));
        String tspId = params.getString("TSP_ID", "");
        String phoneNumber = params.getString("PHONE_NUMBER", "");
        filter.setAttribute("qrType", params.getString("TYPE", ""));
        filter.setAttribute("phone", phoneNumber);
        filter.setAttribute("tspId", tspId);
        filter.setAttribute("fromDate",
                startDate != null ? startDate : "");
        filter.setAttribute("toDate",
                endDate != null ? endDate : "");
        filter.setAttribute("minAmount",
                minAmount != null ? minAmount : "");
        filter.setAttribute("maxAmount",
                maxAmount != null ? maxAmount : "");
        // Account ids not found in the profile are skipped; each found account adds an s child
        // with its number and the BIC of the branch from its card link.
        int[] accountIds = params.getIntArray("AccountsIds");
        if (accountIds != null) {
            for (int aTmp : accountIds) {
                Account account = profile.getAccountById(aTmp);
                if (account != null) {
                    CustomerContext context = profile
                            .getCardLink(account.getBranchesCustomersId());
                    Element a = requestBody
                            .createElement("s");
                    a.setAttribute("a",
                            account.getAccountNumber());
                    a.setAttribute("k", context
                            .getBranch().getBic());
                    filter.appendChild(a);
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            // The document type from params is the request's second argument, so an absent
            // DocumentType is sent as an empty string.
            Document requestBody = createRequest("document",
                    params.getString("DocumentType", ""), "sbpheadersbyday");
            fillHeaders(requestBody);
            FastPayDocumentParser parser = new FastPayDocumentParser();
            List roots = null;
            boolean success = super.sendRequest(requestBody, parser);
            if (success) {
                // The parser returns members as a tree; flattenTree turns them into the flat list
                // that the event carries.
                roots = PaymentFormatUtils.flattenTree(parser
                        .getMembers());
                // More data is reported only when the parser's active flag is false and the
                // flattened list is non-empty, so an empty page always sets HasMoreData to false.
                boolean hasNext = !parser.isActive() && (roots != null)
                        && !roots.isEmpty();
                params.putBoolean("HasMoreData", hasNext);
            }
            int resultType = success ? 1020 : 1035;
            AsyncTaskBase event = new DictionaryRequestTask(this,
                    resultType, 199);
            event.setResult(roots);
            event.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
        } catch (Exception e) {
            // errors are reported as a failed result; the task is still completed below
            AsyncTaskBase event = new DictionaryRequestTask(this, 1035, 199);
            event.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
        } finally {
            // Always releases the task, even when building the request throws.
            AppServices.getRequestManager().remove(this);
        }
    }

}
