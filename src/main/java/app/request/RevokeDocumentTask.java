/*
 * Asks the server whether a document can be revoked by sending its type and bank record id in a
 * CancellationRequest/Available request. The reply's confirm flag decides the code posted through
 * sendResult: 1020 when confirmed, with the reply label stored as PaymentData, and 1035 otherwise.
 * An exception resets the task and also posts 1035, and the task is removed from the request
 * manager on every path.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.ConfirmFlagHandler;

/**
 * Класс, реализующий выполнение задач, связанных с проверкой
 * возможности отзыва документа.
 */
public class RevokeDocumentTask extends BaseRequestTask {
    /**
     * Тип документа.
     */
    private final String documentType;
    /**
     * Идентификатор документа BankRecordID.
     */
    private final String bankRecordId;

    public RevokeDocumentTask(
            MBSClient aClientManager,
            String taskId,
            ClientProfile profile,
            Bundle data) {
        super(aClientManager, taskId, profile, data);
        // Both values are read from the constructor's data bundle; DocumentType defaults to an
        // empty string, while a missing BankRecordID stays null.
        this.documentType = data.getString("DocumentType", "");
        this.bankRecordId = data.getString("BankRecordID");
    }

    /**
     * Метод, отправляющий лоадер,
     * оповещающий родительскую деятельность
     * о результате выполнения задачи.
     * @param typeId тип задачи
     */
    private void sendResult(int typeId) {
        // Генерация оповещения о состоянии выполнения задачи.
        AsyncTaskBase taskAdapter = new DictionaryRequestTask(this, typeId, 199);
        taskAdapter.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
    }

    /**
     * Метод, проверяющий возможность отзыва документа.
     */
    private void checkRevocationAvailability() {
        boolean validResult;
        int resultCode;
        final Document requestDocument =
                createRequest("document", "CancellationRequest", "Available");
        Element p = requestDocument.createElement("p");
        p.setAttribute("b", documentType);
        p.setAttribute("a", bankRecordId);

        requestDocument.getDocumentElement().appendChild(p);
        final ConfirmFlagHandler parser = new ConfirmFlagHandler();
        validResult = super.sendRequest(requestDocument, parser);
        // The code starts at 1035, and only a valid, confirmed reply raises it to 1020, so a
        // failed request and a refusal both post 1035.
        resultCode = 1035;
        boolean confirm = false;
        if (validResult) {
            confirm = parser.isConfirmed();
            if (confirm) {
                params.putString("PaymentData", parser.getLabel());
            } else {
                // Only a valid reply without confirmation adds the "cannot be revoked" message; a
                // failed request adds nothing to errors in this method.
                errors.add(new Errors(0, "0", AppServices.getString(R.string.document_cannot_be_revoked)));
            }
            if (confirm) {
                resultCode = 1020;
            }
        }

        sendResult(resultCode);
    }

    @Override
    public void run() {
        try {
            checkRevocationAvailability();
        } catch (Exception ex) {
            reset();
            sendResult(1035);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
