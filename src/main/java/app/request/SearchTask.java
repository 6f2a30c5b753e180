package app.request;

import android.os.Bundle;

import app.async.DictionaryRequestTask;
import app.model.SelectableItem;
import app.xml.DocumentParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Задача поиска документов.
 * </p>
 */
public class SearchTask
        extends BaseRequestTask
{
    /**
     * Искомый текст.
     */
    private String searchText;

    /**
     * Идентификатор клиента в банке.
     */
    private String customerRecordId;

    /**
     * Если тип данных поиска не задан, выполняется общий поиск с группировкой результатов
     */
    private boolean plainSearch;

    /**
     * Конструктор.
     *
     * @param inApplication Приложение MBSClient
     * @param uid Идентфикатор запроса на возврат результата
     * @param profile Используемый профиль клиента
     * @param data Загрузочные данные
     */
    public SearchTask(final MBSClient inApplication,
                      final String uid,
                      final ClientProfile profile,
                      final Bundle data)
    {
        super(inApplication, uid, profile, data);
        searchText = data.getString("Search", "");
        customerRecordId = data.getString("CustomerBankRecordId", "");
        // Plain search is chosen only when SEARCH_DATA_TYPE is absent. A key that is present with
        // a null value still counts as typed search.
        plainSearch = ! data.containsKey("SEARCH_DATA_TYPE");
    }

    /**
     * переносит данные в массив
     * @param data данные
     * @return суммарный массив
     */
    private List<Object> flattenResults(final Map<SelectableItem, List<Object>> data)
    {
        // Преобразуем дерево элементов в линейный список
        final List<Object> result = new ArrayList<>();
        // In plain search each group key comes before its items. For example, two groups with 2
        // and 3 items give 7 entries, while typed search gives 5. Order follows the map's
        // iteration order.
        for (Map.Entry<SelectableItem, List<Object>> entry : data.entrySet())
        {
            // добавляем группировочный элемент
            if (plainSearch) {
                result.add(entry.getKey());
            }
            result.addAll(entry.getValue());
        }
        return result;
    }

    /**
     * создает запрос
     * @return документ
     */
    private Document buildSearchDocument()
    {
        // Plain search uses the common subtype. Typed search sends an empty subtype.
        final Document request = createRequest("search",
                "elastic",
                plainSearch ? "common" : "");
        final Element payment = request.createElement("p");
        // The page number and the data-type child element are sent only for typed search. Plain
        // search has no page parameter.
        if (!plainSearch) {
            payment.setAttribute("p", String.valueOf(params.getInt("PageNumber", 0)));
            final String dataType = params.getString("SEARCH_DATA_TYPE");
            Element type = request.createElement("a");
            type.setAttribute("a", dataType);
            payment.appendChild(type);
        }
        payment.setAttribute("a", searchText);
        payment.setAttribute("g", customerRecordId);
        request.getDocumentElement().appendChild(payment);
        return request;
    }

    @Override
    public void run()
    {
        try
        {
            final Document request = buildSearchDocument();

            final DocumentParser parser = new DocumentParser();
            final boolean result = sendRequest(request, parser);
            // data stays null when the request fails.
            final List<Object> data = result ? flattenResults(parser.getDocumentItems()) : null;
            // HasMoreData is written only after a successful typed search, since only that search
            // is paged.
            if (result && !plainSearch) {
                params.putBoolean("HasMoreData", ! parser.isActive());
            }


            // 1020 means success and 1035 means failure.
            final int resultId = result ? 1020
                    : 1035;

            final DictionaryRequestTask task = new DictionaryRequestTask(this, resultId,
                    199);
            task.setResult(data);
            task.setAutoRemove(true);
            // An exception before this line queues a failure task for uid instead.
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        catch (Exception ignored)
        {
            final DictionaryRequestTask task = new DictionaryRequestTask(this, 1035,
                    199);
            task.setResult(null);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        }
        finally
        {
            AppServices.getRequestManager().remove(this);
        }
    }
}
