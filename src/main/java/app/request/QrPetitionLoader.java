/*
 * Loads a QR code petition. loadQrPetition sends a "get" request for the document type, payment id
 * and customer id from params and parses the reply with CreateQrCodeParser. run wraps the outcome
 * in a DocumentLoadTask with code 1 when a petition came back and 3 otherwise, and queues it under
 * requestId. The finally block removes this request from the request manager, both after queuing
 * and after an exception.
 */
package app.request;

import android.os.Bundle;

import app.async.DocumentLoadTask;
import app.xml.CreateQrCodeParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CreateQRCodePetition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Загрузчик заявки на QR-код.
 * </p>
 */
public class QrPetitionLoader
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
    public QrPetitionLoader(final MBSClient inApplication,
                            final String uid,
                            final ClientProfile profile,
                            final Bundle data)
    {
        super(inApplication, uid, profile, data);
    }

    /**
     * Загружает заявку на QR-код.
     *
     * @return Объект с заявкой, либо <code>null</code>, если загрузить не удалось
     */
    private CreateQRCodePetition loadQrPetition()
    {
        // Missing keys default to "", so the request is still sent, with empty attributes.
        final String customerId = params.getString("CustomerBankRecordId", "");
        final String paymentId = params.getString("BankRecordID", "");
        final String type = params.getString("DocumentType", "");

        final Document request = createRequest("document",
                type, "get");
        final Element payment = request.createElement("p");
        payment.setAttribute("i", paymentId);
        payment.setAttribute("g", customerId);
        request.getDocumentElement().appendChild(payment);

        final CreateQrCodeParser handler = new CreateQrCodeParser();
        // Null is returned both when sendRequest returns false and when the parser produced no
        // petition.
        return sendRequest(request, handler) ? handler.getPetition() : null;
    }

    @Override
    public void run()
    {
        try
        {
            final CreateQRCodePetition petition = loadQrPetition();

            // For example, a failed request returns null and so gives code 3.
            final int result = (petition != null) ? 1
                    : 3;
            final DocumentLoadTask task = new DocumentLoadTask(this, result, 199);
            // The petition is set even when it is null, so code 3 goes with a null document.
            task.setDocument(petition);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception ignored) {}
        finally
        {
            AppServices.getRequestManager().remove(this);
        }
    }
}
