/*
 * Looks up a correspondent in the remote dictionary by the INN taken from params and reports the
 * result as a CounterpartDataTask queued under requestId. When sendRequest returns true, the name,
 * KPP and address read by the ResultParser are stored in params under "DATA" and the task gets
 * code 1040. Otherwise the task gets 1035 and no "DATA" bundle is added. The request removes
 * itself from the request manager in every case.
 */
package app.request;

import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.async.CounterpartDataTask;
import app.xml.ResultParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Поиск корреспондента по ИНН.
 * </p>
 */
public class CorrespondentLookup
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
    public CorrespondentLookup(final MBSClient inApplication,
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
            final ResultParser handler = new ResultParser();
            final Document request = createRequest("dictionary",
                            "remotecorresp", "req");
            final Element payment = request.createElement("p");
            // The INN is the only attribute sent; the dictionary and action names come from
            // createRequest.
            payment.setAttribute("i", params.getString("INN"));
            request.getDocumentElement().appendChild(payment);

            final AsyncTaskBase task;
            if (sendRequest(request, handler))
            {
                final Bundle data = new Bundle();
                // ADDRESS is filled from getCode and KPP from getKey, so the keys follow these
                // parser getters and not their names.
                data.putString("Name", handler.getName());
                data.putString("KPP", handler.getKey());
                data.putString("ADDRESS", handler.getCode());
                // DATA is written into params before the task is created with this request as its
                // source.
                params.putBundle("DATA", data);

                task = new CounterpartDataTask(this, 1040,
                        199);
            }
            else
            {
                task = new CounterpartDataTask(this, 1035,
                        199);
            }
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception ignored) {}
        finally
        {
            // This runs after queuing and also after an exception, in which case no task is
            // queued.
            AppServices.getRequestManager().remove(this);
        }
    }
}
