/*
 * Asks the server for a document number for the document type in params, sending the current
 * customer id and the creation timestamp. A FieldValueHandler parses the reply. When sendRequest
 * returns true, a DocumentNumberTask with code 1020 carries the parsed value; otherwise the task
 * has code 1035 and no number. The task is queued under requestId, and afterwards this request is
 * removed from the request manager, also after an exception.
 */
package app.request;

import android.os.Bundle;

import app.account.AccountUtils;
import app.async.DocumentNumberTask;
import app.xml.FieldValueHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Загрузчик номеров документов.
 * </p>
 */
public class DocumentNumberLoader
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
    public DocumentNumberLoader(final MBSClient inApplication,
                                final String uid,
                                final ClientProfile profile,
                                final Bundle data)
    {
        super(inApplication, uid, profile, data);
    }

    @Override
    public void run()
    {
        try
        {
            final Document request = createRequest("document",
                            params.getString("DocumentType"),
                            "documentnumber");
            final Element payment = request.createElement("p");
            payment.setAttribute("b", AccountUtils.getCurrentCustomerId());
            // getLong returns 0 when DateTimeCreate is absent, so the attribute becomes "0"; a
            // stored value of 12345 is sent as "12345".
            payment.setAttribute("a", Long.toString(params.getLong("DateTimeCreate")));

            request.getDocumentElement().appendChild(payment);

            final FieldValueHandler parser = new FieldValueHandler();

            final DocumentNumberTask task;
            if (sendRequest(request, parser))
            {
                task = new DocumentNumberTask(this, 1020,
                        199);
                // The number is set only on the 1020 path, so a failed request leaves it unset.
                task.setDocumentNumber(parser.getValue());
            }
            else
            {
                task = new DocumentNumberTask(this, 1035,
                        199);
            }
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception ignored) {}
        finally
        {
            AppServices.getRequestManager().remove(this);
        }
    }
}
