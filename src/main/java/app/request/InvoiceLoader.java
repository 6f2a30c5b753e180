package app.request;

import android.os.Bundle;

import app.async.DocumentLoadTask;
import app.xml.InvoiceAcceptanceParser;
import app.xml.InvoiceHandler;
import app.xml.InvoiceXmlParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Invoice;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Загрузчик счетов.
 * </p>
 */
public class InvoiceLoader
        extends BaseRequestTask
{
    /**
     * Тип загружаемого документа.
     */
    private String documentType;

    /**
     * Конструктор.
     *
     * @param inApplication Приложение MBSClient
     * @param uid Идентфикатор запроса на возврат результата
     * @param profile Используемый профиль клиента
     * @param data Загрузочные данные
     */
    public InvoiceLoader(final MBSClient inApplication,
                         final String uid,
                         final ClientProfile profile,
                         final Bundle data)
    {
        super(inApplication, uid, profile, data);
        // documentType is read once. A null value makes the switch in resolveInvoiceType throw,
        // and run swallows that.
        documentType = data.getString("DocumentType");
    }

    /**
     * Определяем, какой тип парсера использовать.
     *
     * @return Используемый парсер, либо <code>null</code>, если парсить не получится
     */
    private InvoiceXmlParser resolveInvoiceType()
    {
        // Only OutgoingInvoice and ActWorkComplete have parsers. Every other type gives null.
        switch (documentType)
        {
            case "OutgoingInvoice":
                return new InvoiceHandler();
            case "ActWorkComplete":
                return new InvoiceAcceptanceParser();
            default:
                return null;
        }
    }

    /**
     * Загружает счет/акт или шаблон.
     *
     * @param isTemplate Признак того, что необходимо загрузить шаблон
     * @return Объект с загруженным документом, либо <code>null</code>, если загрузить не удалось
     */
    private Invoice loadInvoice(final boolean isTemplate)
    {
        final String invoiceId = params.getString("BankRecordID", "");
        // Templates use the gettemplate tag and documents use get. The same parser handles both.
        final String tag = (isTemplate) ? "gettemplate"
                : "get";

        final Document request = createRequest("document", documentType, tag);
        final Element payment = request.createElement("p");
        payment.setAttribute("i", invoiceId);
        request.getDocumentElement().appendChild(payment);

        final InvoiceXmlParser parser = resolveInvoiceType();
        return sendRequest(request, parser) ? parser.getCurrentInvoice() : null;
    }

    @Override
    public void run()
    {
        try
        {
            final boolean isTemplate = params.getBoolean("IsTemplate", false);
            final Invoice invoice = loadInvoice(isTemplate);

            final DocumentLoadTask task;
            if (invoice != null)
            {
                // On success, 1 means a document and 2 means a template.
                final int resultCode = (isTemplate) ? 2
                        : 1;
                task = new DocumentLoadTask(this, resultCode,
                        199);
                // The invoice is attached only on success. Failure tasks carry no document.
                task.setDocument(invoice);
            }
            else
            {
                // On failure, 3 means a document and 4 means a template.
                final int resultCode = (isTemplate) ? 4
                        : 3;
                task = new DocumentLoadTask(this, resultCode,
                        199);
            }
            task.setAutoRemove(true);
            // An exception before this line is swallowed and no task is queued for uid.
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception ignored) {}
        finally
        {
            // The loader leaves the pool on every path.
            AppServices.getRequestManager().remove(this);
        }
    }
}
