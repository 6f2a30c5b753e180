/*
 * Downloads one attachment of a document. run reads the list, attachment and position ids and a
 * file name from params, sends an "attachment" request, Base64-decodes the returned text and saves
 * it through FileUtils.savePrintForm. The outcome reaches the UI as an ExportTask queued under
 * requestId, carrying the saved file or null. The finally block then removes this request from the
 * request manager.
 */
package app.request;

import android.os.Bundle;
import android.util.Base64;

import app.async.AsyncTaskBase;
import app.async.ExportTask;
import app.util.FileUtils;
import app.xml.TypedTextHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Загрузчик вложений.
 * </p>
 */
public class AttachmentLoader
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
    public AttachmentLoader(final MBSClient inApplication,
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
            // Missing keys default to "", so the request is still sent, with empty attributes.
            final String listId = params.getString("DocumentType", "");
            final String attachmentId = params.getString("DOCUMENT_ID", "");
            final String position = params.getString("BankRecordID", "");
            final String fileName = params.getString("Name", "");

            final Document request = createRequest("document",
                                                        listId, "attachment");

            Element elem = request.createElement("p");
            elem.setAttribute("a", attachmentId);
            elem.setAttribute("c", position);
            request.getDocumentElement().appendChild(elem);

            final TypedTextHandler parser = new TypedTextHandler();
            File file = null;
            if (sendRequest(request, parser))
            {
                final String resultText = parser.getResultText();
                // A successful response without text leaves file null, and that is then reported
                // as a load error.
                if (resultText != null) {
                    file = FileUtils.savePrintForm(client, Base64.decode(resultText, Base64.DEFAULT), fileName);
                }
            }

            if (file == null) {
                errors.add(new Errors(0, "0", client.getString(R.string.attachment_load_error)));
            }
            // The status depends only on whether a file was saved: 1040 with a file, 1035 without.
            final int status = (file != null) ? 1040
                    : 1035;
            // getString returns null when "getSize" is absent, so the status is kept. Any string
            // under that key forces 0; for example, a saved file with getSize present still yields
            // 0.
            final int result = (params.getString("getSize") == null)
                    ? status
                    : 0;
            final AsyncTaskBase task = new ExportTask(this, result, 199);
            // On failure the task carries a null file together with status 1035 or 0.
            task.setResult(file);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception ignored) {}
        finally
        {
            // This runs after the task is queued and also after an exception, in which case no
            // task is queued for requestId.
            AppServices.getRequestManager().remove(this);
        }
    }
}
