package app.request;

import android.os.Bundle;

import app.xml.ReferenceHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;

/**
 * <p>
 *     Задача подтверждения контроля платежа.
 * </p>
 */
public class ElbeTorConfirmer
        extends BaseRequestTask
{
    /**
     * Подтверждаемый документ.
     */
    private final BaseDocument document;

    /**
     * Профиль авторизации.
     */
    private final String authProfileUid;

    /**
     * Временный идентификатор.
     */
    private final String bankTempId;

    /**
     * Конструктор.
     *
     * @param inApplication Приложение MBSClient
     * @param uid Идентфикатор запроса на возврат результата
     * @param profile Используемый профиль клиента
     * @param data Загрузочные данные
     */
    public ElbeTorConfirmer(final MBSClient inApplication,
                               final String uid,
                               final ClientProfile profile,
                               final Bundle data)
    {
        super(inApplication, uid, profile, data);
        // These values are read once here, so later changes to the bundle do not reach the
        // request.
        document = data.getParcelable("Document");
        authProfileUid = data.getString("AuthProfileUID");
        bankTempId = data.getString("BankTempID");
    }

    /**
     * Подтверждает контроль платежа.
     */
    private void confirmElbeTor()
    {
        final Document request = createRequest("document",
                document.getTypeName(), "put");
        // The note is set to the auth profile uid before appendActionDetails writes the
        // PC_INTERNAL_CHECK details.
        document.setNote(authProfileUid);
        document.appendActionDetails(request,
                request.getDocumentElement(), "PC_INTERNAL_CHECK", bankTempId);
        final ReferenceHandler handler = new ReferenceHandler(2);
        if (sendRequest(request, handler))
        {
            final Bundle result = new Bundle();
            // ElbeTorConfirmed is always true in a success result, alongside the status, record
            // id and document number.
            result.putBoolean("ElbeTorConfirmed", true);
            result.putInt("Status", handler.getStatusCode());
            result.putString("BankRecordID", handler.getIdentifier());
            result.putString("DocumentNumber", handler.getName());
            AppServices.getActionManager().setSuccessResult(requestId, result);
        }
        else
        {
            // On a failed request, the errors gathered so far go to uid.
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    @Override
    public void run()
    {
        try
        {
            confirmElbeTor();
        }
        catch (Exception e)
        {
            // An exception becomes a general error sent to the same uid.
            addGeneralError();
            AppServices.getActionManager().setErrorResult(requestId, this.errors);
        }
        finally
        {
            AppServices.getRequestManager().remove(this);
        }
    }
}
