/*
 * Fetches the control question for password recovery. run sends a "question" request with no extra
 * parameters. When sendRequest returns true, it copies the question and answer from the
 * FileEntryParser into params and then queues a DictionaryRequestTask with code 1040. On failure
 * the task gets code 1035 and params stay unchanged. The request removes itself from the request
 * manager in every case.
 */
package app.request;

import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.FileEntryParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;

/**
 * <p>
 *     Загрузчик контрольного вопроса.
 * </p>
 */
public class PasswordQuestionLoader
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
    public PasswordQuestionLoader(final MBSClient inApplication,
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
            // Only the three request names are sent; no "p" element is added.
            final Document request = createRequest("current",
                            "forgotpassword", "question");
            final FileEntryParser handler = new FileEntryParser();

            final AsyncTaskBase task;
            if (sendRequest(request, handler))
            {
                // Question comes from getLabel and Answer from getAccountId, and both are written
                // before the task is built.
                params.putString("Question", handler.getLabel());
                params.putString("Answer", handler.getAccountId());
                task = new DictionaryRequestTask(this, 1040,
                        199);
            }
            else
            {
                task = new DictionaryRequestTask(this, 1035,
                        199);
            }
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception ignored) {}
        finally
        {
            // This also runs after an exception, when no task has been queued.
            AppServices.getRequestManager().remove(this);
        }
    }
}
