package app.request;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import app.util.FileUtils;
import app.xml.StatusParser;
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
 *     Задача работы с QR-кодом.
 * </p>
 */
public class QrTask
        extends DocumentActionTask
{
    /**
     * Конструктор.
     *
     * @param inApplication Приложение MBSClient
     * @param uid Идентфикатор запроса на возврат результата
     * @param profile Используемый профиль клиента
     * @param data Загрузочные данные
     */
    public QrTask(final MBSClient inApplication,
                  final String uid,
                  final ClientProfile profile,
                  final Bundle data)
    {
        super(inApplication, uid, profile, data);
    }

    /**
     * Загружает и сохраняет QR-код.
     */
    private void attachQrImage()
    {
        final String listId = params.getString("CustomerBankRecordId", "");
        final String attachmentId = params.getString("BankRecordID", "");
        // The name defaults to QR, and the extension is appended below.
        final String fileName = params.getString("Name", "QR");
        final String type = params.getString("TYPE", "");

        final Document request = createRequest("document",
                "qr", "attachment");

        final Element elem = request.createElement("p");
        // g carries CustomerBankRecordId and a carries BankRecordID.
        elem.setAttribute("g", listId);
        elem.setAttribute("a", attachmentId);
        request.getDocumentElement().appendChild(elem);

        final TypedTextHandler parser = new TypedTextHandler();
        final boolean result = sendRequest(request, parser);

        File file = null;
        if (result)
        {
            // The extension comes from the server's type, or from TYPE when that is empty. For
            // example, type 2 with name QR gives QR.svg, and anything else gives QR.png.
            final String format = resolveFileExtension(parser.getType(), type);
            final String qrFileName = String.format("%s.%s",
                    fileName, format);
            file = FileUtils.savePrintForm(client, Base64.decode(parser.getResultText(), Base64.DEFAULT), qrFileName);
        }

        // Success requires a saved file. If saving failed, the load error is recorded and
        // delivered as an error result.
        if (file == null) {
            errors.add(new Errors(0, "0", client.getString(R.string.attachment_load_error)));
        }
        if (file != null) {
            AppServices.getActionManager().setSuccessResult(requestId, file);
        }
        else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * определяем расширение
     * @param ref тип изображения из ответа сервера
     * @param base тип из параметров запроса, используется при пустом ref
     * @return расширение
     */
    private String resolveFileExtension(final String ref, final String base) {
        // Only the string 2 selects svg. Empty and unknown values give png.
        final String id = TextUtils.isEmpty(ref) ? base : ref;
        return "2".equals(id) ? "svg" : "png";
    }

    /**
     * Переименовывает QR.
     */
    private void renameQr()
    {
        final String customerId = params.getString("CustomerBankRecordId", "");
        final String attachmentId = params.getString("BankRecordID", "");
        final String fileName = params.getString("Name", "");

        // The rename request carries the customer id, attachment id and new name. Success carries
        // no payload.
        final Document request = createRequest("dictionary",
                "rename", "qr");

        final Element elem = request.createElement("p");
        elem.setAttribute("g", customerId);
        elem.setAttribute("i", attachmentId);
        elem.setAttribute("n", fileName);
        request.getDocumentElement().appendChild(elem);

        // обрабатываем ответ
        if (sendRequest(request, new StatusParser())) {
            AppServices.getActionManager().setSuccessResult(requestId, null);
        }
        else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    @Override
    public void run()
    {
        try
        {
            // Only QR_IMAGE_SBP and RENAME are handled here. Every other action goes to
            // DocumentActionTask.run.
            switch (actionId)
            {
                case "QR_IMAGE_SBP":
                    attachQrImage();
                    break;
                case "RENAME":
                    renameQr();
                    break;
                default:
                    super.run();
                    break;
            }
        }
        catch (Exception ex)
        {
            // An exception in any branch, including the delegated one, becomes a general error
            // sent to uid.
            addGeneralError();
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
        finally
        {
            // Removal runs after every branch.
            AppServices.getRequestManager().remove(this);
        }
    }
}
