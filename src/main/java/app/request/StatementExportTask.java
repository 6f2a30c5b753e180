/*
 * Exports or prints account data, chosen by ExportType in params: a statement, a statement
 * document print form, an SBP operation print form or corporate card operations. run first builds
 * the request shell in createExportDocument, then appends the matching parameter elements, sends
 * the request and reads a status-value reply. For the DOWNLOAD action a successful reply carries
 * Base64 file content and a file name; these are decoded, saved to a File and returned with the
 * result. The outcome is posted as an ExportTask adapter under requestId, errors are collected in
 * the shared errors list, and the task removes itself in finally.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.account.AmountFormatter;
import app.async.AsyncTaskBase;
import app.async.ExportTask;
import app.util.FileUtils;
import app.xml.StatusValueHandler;

/**
 * Класс, реализующий выполнение задач, осуществляющих экспорт данных.
 */
public class StatementExportTask extends BaseRequestTask {

    /**
     * Конструктор получения комплекта запускаемой задачи.
     *
     * @param aClientManager менеджер клиенту WebApi
     * @param taskId         идентификатор создаваемого запроса
     * @param profile        профиль клиента
     * @param data           комплект данных
     */
    public StatementExportTask(
            final MBSClient aClientManager,
            String taskId,
            final ClientProfile profile,
            final Bundle data) {
        super(aClientManager, taskId, profile, data);
    }

    /**
     * Добавляет в запрос параметры выписки.
     *
     * @param requestDocument запрос
     * @param actionId        тип дейстия
     */
    private void appendStatementParams(Document requestDocument, String actionId) {
        // Идентификатор счёта клиента.
        int id = params.getInt("AccountID", -1);
        // Выбранный счет.
        Account account = AccountCache.getAccount(id);

        // An empty or missing BIC in params is replaced by the BIC of the account's branch
        // customer record. This lookup and the account element below both dereference the account
        // found for AccountID.
        String bic = params.getString("BIC");
        if (TextUtils.isEmpty(bic)) {
            // Получение значения бика.
            bic = AccountCache.getBranchCustomer(account.getBranchesCustomersId()).getBranch().getBic();
        }

        // Минимальная сумма операций.
        String accountFrom = params.getString("MinAmount");
        // The null guards below send empty a and b attributes when formatString gives null for an
        // amount.
        accountFrom = AmountFormatter.formatString(accountFrom);
        // Максимальная сумма операций.
        String accountTo = params.getString("MaxAmount");
        accountTo = AmountFormatter.formatString(accountTo);

        Element param = requestDocument.createElement("p");
        param.setAttribute("s", params.getString("StartDatePeriod", ""));
        param.setAttribute("e", params.getString("EndDatePeriod", ""));
        param.setAttribute("t", params.getString("OperationType", ""));
        param.setAttribute("a", accountFrom != null ? accountFrom : "");
        param.setAttribute("b", accountTo != null ? accountTo : "");
        param.setAttribute("g", params.getString("PaymentPurpose", ""));
        param.setAttribute("c", params.getString("OnlyBudget", ""));
        param.setAttribute("card", params.getString("CardOperations", ""));
        param.setAttribute("ext", params.getString("IsExtendedStatement", ""));
        param.setAttribute("printDetails", params.getString("INCLUDE_ATTACHMENTS", ""));

        // The account element a carries the account number, the BIC and the customer name; the
        // counterpart element c is always sent with an empty n.
        Element account_from = requestDocument.createElement("a");
        account_from.setAttribute("a", account.getAccountNumber());
        account_from.setAttribute("f", bic);
        account_from.setAttribute("g", account.getCustomerName());

        Element account_to = requestDocument.createElement("c");
        account_to.setAttribute("n", "");

        param.appendChild(account_from);
        param.appendChild(account_to);

        Element exportParamsElement = requestDocument.createElement("a");

        // Email is set only for the EXPORT action; DOWNLOAD and any other action leave attribute e
        // off.
        if ("EXPORT".equals(actionId)) {
            exportParamsElement.setAttribute("e", params.getString("Email", ""));
        }
        exportParamsElement.setAttribute("s", params.getString("IsXLS", ""));
        exportParamsElement.setAttribute("l", params.getString("IsXML", ""));
        exportParamsElement.setAttribute("p", params.getString("IsPDF", ""));
        exportParamsElement.setAttribute("c", params.getString("IsOneC", ""));

        // The export flags element is appended before p, so the root's children end up in the
        // order a, then p.
        requestDocument.getDocumentElement().appendChild(exportParamsElement);

        requestDocument.getDocumentElement().appendChild(param);
    }

    /**
     * Добавляет в запрос параметры печатной формы.
     *
     * @param requestDocument запрос
     */
    private void appendStatementDocParams(Document requestDocument) {
        // The print-form request carries only the operation id and three format flags;
        // appendSbpOperationParams builds the same shape.
        Element param = requestDocument.createElement("p");
        param.setAttribute("i", params.getString("OperationID", ""));

        Element exportElement = requestDocument.createElement("a");
        exportElement.setAttribute("s", params.getString("IsXLS", ""));
        exportElement.setAttribute("p", params.getString("IsPDF", ""));
        exportElement.setAttribute("w", params.getString("IsRTF", ""));

        requestDocument.getDocumentElement().appendChild(param);
        requestDocument.getDocumentElement().appendChild(exportElement);
    }

    /**
     * Создает документ запроса.
     *
     * @param exportType тип документа
     * @param actionId   тип дейстия
     * @return документ
     */
    private Document createExportDocument(String exportType, String actionId) {
        // A missing ExportType throws here. The exception is caught in run(), which sends an error
        // adapter.
        switch (exportType) {
            case "CorpCardOperations":
                return createRequest("dictionary", "ccoperations", "export");
            case "StatementDocument":
                return createRequest("dictionary",
                        "statementdoc",
                        "print");
            case "SbpOperation":
                return createRequest(
                        "dictionary",
                        "sbpdoc",
                        "print");
            case "Statement":
            default:
                // Statement and any unrecognised type share this branch. EXPORT selects print, and
                // every other ActionID, such as DOWNLOAD, selects download; a bundle without
                // ActionID defaults to EXPORT in run and gets print.
                return createRequest("dictionary",
                        "statement",
                        (!"EXPORT".equals(actionId)) ? "download" : "print");
        }
    }

    /**
     * Добавляет в запрос параметры выгрузки операций по корпоративной карте.
     *
     * @param requestDocument запрос.
     */
    private void appendCorpCardParams(Document requestDocument) {
        // Card amounts are formatted like the statement amounts, but the range goes into
        // attributes a and c of the card's p element.
        String minAmount = params.getString("MinAmount");
        minAmount = AmountFormatter.formatString(minAmount);

        String maxAmount = params.getString("MaxAmount");
        maxAmount = AmountFormatter.formatString(maxAmount);

        Element param_from = requestDocument.createElement("p");
        param_from.setAttribute("i", params.getString("CORP_CARD_ID", ""));
        param_from.setAttribute("b", params.getString("StartDatePeriod", ""));
        param_from.setAttribute("e", params.getString("EndDatePeriod", ""));
        param_from.setAttribute("a", minAmount != null ? minAmount : "");
        param_from.setAttribute("c", maxAmount != null ? maxAmount : "");

        Element param_to = requestDocument.createElement("a");
        // Here Email is sent whatever the ActionID, and the format flags include CSV in attribute
        // l.
        param_to.setAttribute("e", params.getString("Email", ""));
        param_to.setAttribute("s", params.getString("IsXLS", ""));
        param_to.setAttribute("l", params.getString("IsCSV", ""));
        param_to.setAttribute("p", params.getString("IsPDF", ""));
        param_to.setAttribute("c", params.getString("IsRTF", ""));

        requestDocument.getDocumentElement().appendChild(param_from);
        requestDocument.getDocumentElement().appendChild(param_to);
    }

    /**
     * Добавляет в запрос параметры печатной формы операции СБП.
     *
     * @param requestDocument запрос.
     */
    private void appendSbpOperationParams(Document requestDocument) {
        Element param = requestDocument.createElement("p");
        param.setAttribute("i", params.getString("OperationID", ""));

        Element exportElement = requestDocument.createElement("a");

        exportElement.setAttribute("s", params.getString("IsXLS", ""));
        exportElement.setAttribute("p", params.getString("IsPDF", ""));
        exportElement.setAttribute("w", params.getString("IsRTF", ""));

        requestDocument.getDocumentElement().appendChild(param);
        requestDocument.getDocumentElement().appendChild(exportElement);
    }

    @Override
    public void run() {
        try {
            String exportType = params.getString("ExportType");
            // With the EXPORT default no file is downloaded, so a successful reply returns a null
            // file.
            String actionId = params.getString("ActionID", "EXPORT");

            final Document requestDocument =
                    createExportDocument(exportType, actionId);

            // An ExportType outside the four known values gets the statement request from
            // createExportDocument but no parameters appended.
            switch (exportType) {
                case "CorpCardOperations":
                    appendCorpCardParams(requestDocument);
                    break;
                case "StatementDocument":
                    appendStatementDocParams(requestDocument);
                    break;
                case "SbpOperation":
                    appendSbpOperationParams(requestDocument);
                    break;
                case "Statement":
                    appendStatementParams(requestDocument, actionId);
                    break;
                default:
                    break;
            }

            final StatusValueHandler exportParser = new StatusValueHandler();
            boolean validResult = sendRequest(requestDocument, exportParser);
            File result = null;
            if (validResult) {
                // Success requires the reply value to be exactly 1; any other value adds
                // AuthGeneralError below.
                boolean success = exportParser.getValue() == 1;
                if (success && "DOWNLOAD".equals(actionId)) {
                    String encodeData = exportParser.getLabel();
                    String fileName = exportParser.getFieldName();
                    // For DOWNLOAD, both the label (the Base64 content) and the field name (the
                    // file name) must be non-empty. For example, a value of 1 with an empty name
                    // fails with AuthGeneralError.
                    success = (!TextUtils.isEmpty(encodeData) && (!TextUtils.isEmpty(fileName)));
                    if (success) {
                        // Malformed Base64 throws IllegalArgumentException. It is caught in
                        // run(), which sends an error adapter.
                        byte[] pdfData = Base64.decode(encodeData, Base64.DEFAULT);
                        result = FileUtils.saveGeneratedPrintForm(client, pdfData, fileName);
                        // A null file adds saveFileError and clears success, so AuthGeneralError
                        // is added as well; the caller then sees two errors and code 1035.
                        if (result == null) {
                            // Уведомление пользователя об ошибке.
                            errors.add(new Errors(0, "0", AppServices.getString(R.string.saveFileError)));
                            success = false;
                        }
                    }
                }
                if (!success) {
                    // Уведомление пользователя об ошибке.
                    errors.add(new Errors(0, "0", AppServices.getString(R.string.AuthGeneralError)));
                }
                // From here validResult reflects both the transport and the reply status, so 1040
                // is posted only when the reply value was 1 and any required file was saved.
                validResult = success;
            }
            // Генерация оповещения о состоянии выполнения задачи.
            final int resultCode = validResult ? 1040 : 1035;
            // Отправка адаптера задачи к вызвавшей задачу активности.
            final AsyncTaskBase taskAdapter =
                    new ExportTask(this, resultCode, 199);

            // result stays null except after a successful, saved download.
            taskAdapter.setResult(result);
            taskAdapter.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
        } catch (Exception ex) {
            // Отправка адаптера с ошибкой к вызвавшей задачу активности.
            errors.add(new Errors(0, "0", AppServices.getString(R.string.AuthGeneralError)));
            final AsyncTaskBase errorAdapter =
                    new ExportTask(this, 1035, 199);
            // The error adapter is sent without a file result, after AuthGeneralError has been
            // added to errors.
            errorAdapter.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, errorAdapter);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
