package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.StatusParser;

/**
 * Класс, реализующий отправку письма на адрес электронной почты.
 */
public class EmailSendTask extends BaseRequestTask {
    /**
     * Конструктор получения комплекта запускаемой задачи.
     *
     * @param aClientManager менеджер клиенту WebApi
     * @param taskId         идентификатор создаваемого запроса
     * @param profile        профиль клиента
     * @param data           комплект данных
     */
    public EmailSendTask(
            final MBSClient aClientManager,
            String taskId,
            final ClientProfile profile,
            final Bundle data) {
        super(aClientManager, taskId, profile, data);
    }

    @Override
    public void run() {
        try {
            // The body is one "p" element with recipient "e", subject "s" and text "t". Missing
            // values become empty strings.
            final Document requestDocument = createRequest("email", "send", "");
            String email = params.getString("Email", "");
            String titlte = params.getString("Title", "");
            String text = params.getString("Text", "");
            Element element = requestDocument.createElement("p");
            element.setAttribute("e", email);
            element.setAttribute("s", titlte);
            element.setAttribute("t", text);
            requestDocument.getDocumentElement().appendChild(element);
            final StatusParser statusParser = new StatusParser();
            final boolean validResult;
            validResult = sendRequest(requestDocument, statusParser);
            // Success needs both a valid response and a status value of exactly "1". Anything
            // else, such as "0" or no status, gives 1035.
            boolean status = validResult && "1".equals(statusParser.getStatusValue());
            // Генерация оповещения о состоянии выполнения задачи.
            final int resultCode = status ? 1040 : 1035;
            final AsyncTaskBase taskAdapter =
                    new DictionaryRequestTask(this, resultCode, 199);
            taskAdapter.setAutoRemove(true);
            // An exception before this point is reported to the caller with code 1035.
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
        } catch (Exception ex) {
            // Оповещение о неудачном выполнении задачи.
            final AsyncTaskBase failAdapter =
                    new DictionaryRequestTask(this, 1035, 199);
            failAdapter.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, failAdapter);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
