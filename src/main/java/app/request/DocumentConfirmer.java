package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

/**
 * <p>
 *     Задача подтверждения документа.
 * </p>
 */
public class DocumentConfirmer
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
    public DocumentConfirmer(final MBSClient inApplication,
                             final String uid,
                             final ClientProfile profile,
                             final Bundle data)
    {
        super(inApplication, uid, profile, data);
    }

    @Override
    protected boolean isSignAction()
    {
        // ACCEPT and CONFIRM count as sign actions, in addition to those the parent accepts.
        return super.isSignAction() || "ACCEPT".equals(actionId)
                || "CONFIRM".equals(actionId);
    }

    @Override
    public void run()
    {
        try
        {
            switch (actionId)
            {
                case "ACCEPT":
                case "CONFIRM":
                    // The FORCE put action uses putForced. Any other value, including null, uses
                    // put.
                    if ("FORCE".equals(putAction))
                        putForced();
                    else
                        put();
                    break;
                default:
                    // Other actions fall through to DocumentActionTask.run.
                    super.run();
                    break;
            }
        }
        catch (Exception e)
        {
            // An exception in either path becomes a general error sent to uid.
            addGeneralError();
            AppServices.getActionManager().setErrorResult(requestId, this.errors);
        }
        finally
        {
            AppServices.getRequestManager().remove(this);
        }
    }
}
