package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.DocumentLoadTask;
import app.xml.CancellationRequestParser;

/**
 * Класс, реализующий выполнение задач,
 * связанных с получением заявки на отзыв документа.
 */
public class CancellationRequestTask extends BaseRequestTask {

    /**
     * Базовый конструктор.
     *
     * @param aClientManager менеджер клиенту WebApi
     * @param taskId         идентификатор создаваемого запроса
     * @param profile        профиль клиента
     * @param data           комплект данных
     */
    public CancellationRequestTask(MBSClient aClientManager,
                                   String taskId,
                                   ClientProfile profile,
                                   Bundle data) {
        super(aClientManager, taskId, profile, data);
    }

    /**
     * Метод получения заявки на отзыв документа с сервера.
     *
     * @return заявка, полученная с сервера, или null
     */
    private CancellationRequest getCancellationRequest() {
        String id = params.getString("BankRecordID");

        final Document requestDocument
                = createRequest("document", "CancellationRequest", "get");

        Element p = requestDocument.createElement("p");
        p.setAttribute("i", id);

        requestDocument.getDocumentElement().appendChild(p);

        final CancellationRequestParser parser = new CancellationRequestParser();
        if (sendRequest(requestDocument, parser)) {
            // Null here can mean either a failed request or a response the parser produced no
            // request from.
            return parser.getCancellationRequest();
        }
        return null;
    }

    @Override
    public void run() {
        try {
            CancellationRequest member = getCancellationRequest();
            DocumentLoadTask taskAdapter;
            if (member != null) {
                taskAdapter = new DocumentLoadTask(this, 1, 199);
                taskAdapter.setDocument(member);
            } else {
                // Both null cases above are reported to the caller the same way, as code 3.
                taskAdapter = new DocumentLoadTask(this, 3, 199);
            }
            taskAdapter.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
        } catch (Exception ex) {
            // Не делаем ничего.
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
