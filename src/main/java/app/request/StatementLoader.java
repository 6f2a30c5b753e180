/*
 * Loads a page of sfpqr document headers filtered by the values in params. run creates the
 * "headers" request. appendFilters then adds a "p" element with status children, the page and the
 * customer id, plus an "f" element holding date, amount, type, state and account conditions.
 * CreateQrCodeParser reads the reply, and the parsed batches are flattened into one list.
 * HasMoreData is written back to params, and a DictionaryRequestTask with code 1020 or 1035
 * carrying the list is queued under requestId. On an exception, a 1035 task without data is queued
 * instead. The request removes itself from the request manager on every path.
 */
package app.request;

import android.os.Bundle;

import app.account.AmountFormatter;
import app.account.PaymentFormatUtils;
import app.async.DictionaryRequestTask;
import app.xml.CreateQrCodeParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Загрузчик заголовков документов sfpqr с фильтрацией.
 * </p>
 */
public class StatementLoader
        extends BaseRequestTask
{
    /**
     * Конструктор.
     *
     * @param inApplication Приложение MBSClient
     * @param uid Идентфикатор запроса на возврат результата
     * @param profile Используемый профиль клиента
     * @param data Загрузочные данные
     */
    public StatementLoader(final MBSClient inApplication,
                           final String uid,
                           final ClientProfile profile,
                           final Bundle data)
    {
        super(inApplication, uid, profile, data);
    }

    /**
     * Добавляет блок с условиями фильтра
     *
     * @param request Документ-основа
     */
    private void appendFilters(final Document request)
    {
        final Element payment = request.createElement("p");
        // PageNumber defaults to 0 and is sent as text; for example, 2 becomes "2".
        final int pageNumber = params.getInt("PageNumber", 0);
        // Statuses and AccountsIds may be absent; a null array adds no child elements.
        final int[] statuses = params.getIntArray("Statuses");
        final String customerId = params.getString("CustomerBankRecordId", "");
        final String serviceId = params.getString("TSP_ID", "");
        final String dateFrom = params.getString("StartDatePeriod", "");
        final String dateTo = params.getString("EndDatePeriod", "");
        // A null from formatString for either amount is sent as an empty attribute below.
        final String minAmount = AmountFormatter.formatString(params.getString("MinAmount"));
        final String maxAmount = AmountFormatter.formatString(params.getString("MaxAmount"));
        final String typeAmount = params.getString("TYPE_OF_AMOUNT", "");
        final String state = params.getString("STATE", "");
        final String type = params.getString("TYPE", "");
        final int[] accounts = params.getIntArray("AccountsIds");

        if (statuses != null)
        {
            // Each status becomes its own "a" child, so statuses {1, 5} produce two elements,
            // s="1" and s="5", placed before the "f" element.
            for (final int stId : statuses)
            {
                final Element status = request.createElement("a");
                status.setAttribute("s", String.valueOf(stId));
                payment.appendChild(status);
            }
        }
        payment.setAttribute("p", String.valueOf(pageNumber));
        payment.setAttribute("g", customerId);

        final Element filter = request.createElement("f");
        filter.setAttribute("idtsp", serviceId);
        filter.setAttribute("b", dateFrom);
        filter.setAttribute("e", dateTo);
        filter.setAttribute("w", (minAmount != null) ? minAmount : "");
        filter.setAttribute("v", (maxAmount != null) ? maxAmount : "");
        filter.setAttribute("type", typeAmount);
        filter.setAttribute("st", state);
        filter.setAttribute("qrType", type);

        if (accounts != null)
        {
            for (final int acc : accounts)
            {
                // Ids with no matching account are skipped without adding an element.
                final Account account = profile.getAccountById(acc);
                if (account != null)
                {
                    final Element existAccount = request.createElement("s");
                    existAccount.setAttribute("a", account.getAccountNumber());
                    // k holds the short name of the customer on the card link found by the
                    // account's branch customer id.
                    existAccount.setAttribute("k",
                            profile.getCardLink(account.getBranchesCustomersId()).getCustomer()
                                    .getNameShort());
                    filter.appendChild(existAccount);
                }
            }
        }

        // The filter is appended after the status children, so it comes last within "p".
        payment.appendChild(filter);
        request.getDocumentElement().appendChild(payment);
    }

    @Override
    public void run()
    {
        try
        {
            final Document request = createRequest("document",
                            "sfpqr", "headers");
            appendFilters(request);

            final CreateQrCodeParser handler = new CreateQrCodeParser();

            List<Object> data = null;
            final boolean result = sendRequest(request, handler);
            if (result)
            {
                // flattenTree turns the batch tree into one list, which is then checked for null
                // and empty.
                data = PaymentFormatUtils.flattenTree(handler.getBatches());
                // The page counts as the last one when the parser reports active or when no items
                // came back. For example, isActive false with 20 items gives HasMoreData true,
                // while an empty list gives false.
                final boolean lastPage = handler.isActive() || data == null
                        || data.isEmpty();
                params.putBoolean("HasMoreData", ! lastPage);
            }

            // HasMoreData is written only when sendRequest returned true.
            final int resultId = result ? 1020
                    : 1035;

            final DictionaryRequestTask task = new DictionaryRequestTask(this, resultId,
                    199);
            // data stays null when the request failed.
            task.setResult(data);
            task.setAutoRemove(true);
            // An exception before this line queues a failure task for uid instead.
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception e)
        {
            // No result is set on this task, and HasMoreData keeps whatever value params already
            // held.
            final DictionaryRequestTask failTask = new DictionaryRequestTask(this, 1035, 199);
            failTask.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, failTask);
        }
        finally
        {
            AppServices.getRequestManager().remove(this);
        }
    }
}
