package app.request;

import android.os.Bundle;

import app.async.DocumentLoadTask;
import app.xml.SbpPaymentParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpPayment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Загрузчик платежей СБП.
 * </p>
 */
public class SbpPaymentLoader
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
    public SbpPaymentLoader(final MBSClient inApplication,
                            final String uid,
                            final ClientProfile profile,
                            final Bundle data)
    {
        super(inApplication, uid, profile, data);
    }

    /**
     * Загружает платеж СБП.
     *
     * @return Объект с загруженным платежом, либо <code>null</code>, если загрузить не удалось
     */
    private SbpPayment loadPayment()
    {
        final String customerId = params.getString("CustomerBankRecordId", "");
        final String paymentId = params.getString("BankRecordID", "");
        final String type = params.getString("DocumentType", "");

        // This is a get request for one payment: i holds BankRecordID and g holds
        // CustomerBankRecordId. Both default to empty strings.
        final Document request = createRequest("document",
                                                        type, "get");
        final Element payment = request.createElement("p");
        payment.setAttribute("i", paymentId);
        payment.setAttribute("g", customerId);
        request.getDocumentElement().appendChild(payment);

        // This is an empty anonymous subclass and adds no behaviour to SbpPaymentParser.
        final SbpPaymentParser handler = new SbpPaymentParser(type)
        {
        };
        // A failed request yields null, whatever the parser has collected.
        return sendRequest(request, handler) ? handler.getPayment() : null;
    }

    @Override
    public void run()
    {
        try
        {
            final SbpPayment payment = loadPayment();

            // 1 means loaded and 3 means not loaded. In the failure case the task gets a null
            // document.
            final int result = (payment != null) ? 1
                    : 3;
            final DocumentLoadTask task = new DocumentLoadTask(this, result, 199);
            task.setDocument(payment);
            task.setAutoRemove(true);
            // An exception before this line queues a not-loaded task for uid instead.
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception e)
        {
            final DocumentLoadTask task = new DocumentLoadTask(this, 3, 199);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        finally
        {
            // The loader leaves the pool on every path.
            AppServices.getRequestManager().remove(this);
        }
    }
}
