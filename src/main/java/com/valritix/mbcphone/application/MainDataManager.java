/*
 * Supplies screens with the current client profile, dictionary lookups, document actions and
 * background server requests, all read through the application object passed in. The profile is
 * read from the local database by loadDocument and filled by fillDocumentDetails; isReady then
 * checks it together with the injected session's data and bank list, and the pay-send-type lookups
 * return null until that check passes. Dictionary definitions are parsed once from a raw XML
 * resource into a map, and queries against it build a filter from a structure prototype and run it
 * through the user session. Action groups are cached in a list after their first load from the
 * database. runDataWorker registers a broadcast receiver for an action, checks that action's
 * pending request queue, and either enqueues a task chosen from the worker name in the action or
 * answers at once with a broadcast.
 */
package com.valritix.mbcphone.application;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.cache.PendingTaskReceiver;
import app.client.AppContext;
import app.model.CountedItem;
import app.model.CustomerContext;
import app.model.DictionaryCatalog;
import app.model.DocActionGroup;
import app.model.DocActionList;
import app.model.PendingRequestQueue;
import app.model.UserSession;
import app.contract.DataReceiverHolder;
import app.request.AccountRenameTask;
import app.request.AccountSeizureListTask;
import app.request.AttachmentLoader;
import app.request.AuthRequestTask;
import app.request.BankDictionaryTask;
import app.request.BannerCloseTask;
import app.request.BannerShowTask;
import app.request.BannerTask;
import app.request.BaseRequestTask;
import app.request.CancellationRequestTask;
import app.request.ChooseForgotPasswordQuestionTask;
import app.request.ClearCacheTask;
import app.request.CheckForgotPasswordTask;
import app.request.CloseSessionTask;
import app.request.ConfirmActionTask;
import app.request.ConfirmOperationTask;
import app.request.CorpCardOperationsByDayTask;
import app.request.CorrespondentLookup;
import app.request.CurTransferFetchTask;
import app.request.CurTransferListTask;
import app.request.CustomersBranchesLoadTask;
import app.request.DeleteDictionaryItemTask;
import app.request.DeleteTemplateTask;
import app.request.DictionarySaveTask;
import app.request.DictionarySearchTask;
import app.request.DictionaryLoadTask;
import app.request.DictionaryUpdateTask;
import app.request.DistributionDeleteTask;
import app.request.DocumentActionTask;
import app.request.DocumentConfirmer;
import app.request.DocumentCountTask;
import app.request.DocumentListTask;
import app.request.MyDocsListTask;
import app.request.DocumentNumberTask;
import app.request.DocumentSignTask;
import app.request.DocumentSigner;
import app.request.EmailSendTask;
import app.request.ForgotPasswordTask;
import app.request.FilingListTask;
import app.request.GeolocationCheckTask;
import app.request.GetCorpCardDictTask;
import app.request.GetDocumentHeadersTask;
import app.request.GetDocumentTask;
import app.request.GetSystemFastPayTask;
import app.request.InvoiceLoader;
import app.request.LoadAccountsTask;
import app.request.LoadBankRuTask;
import app.request.LoadObligatoryDocumentsTask;
import app.request.LoadStatementDistributionTask;
import app.request.LoadStatementTask;
import app.request.LoadTemplatesTask;
import app.request.MultiDocumentActionTask;
import app.request.PasswordQuestionLoader;
import app.request.ElbeTorConfirmer;
import app.request.ElbeTorTask;
import app.request.PaymentHeadersLoadTask;
import app.request.PaymentOrderLoadTask;
import app.request.PushHistoryTask;
import app.request.QrPetitionLoader;
import app.request.QrTask;
import request.ReceiptRequestTask;
import app.request.RemoteCorrespUpdate;
import app.request.RemoteCorrespondentCheckTask;
import app.request.RemoteCorrespondentLinkTask;
import app.request.RemoveSignTask;
import app.request.RevokeDocumentTask;
import app.request.SaveStatementDistributionTask;
import app.request.SbpHeadersByDayTask;
import app.request.SbpPaymentLoader;
import app.request.SearchTask;
import app.request.SignDocumentTask;
import app.request.SignedActionTask;
import app.request.StatementDocsByDayTask;
import app.request.StatementExportTask;
import app.request.StatementGraphTask;
import app.request.StatementLoadTask;
import app.request.StatementLoader;
import sax.SaxParser;
import app.xml.DictionaryParser;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FilterStatement;
import com.valritix.mbcphone.structures.PaySendType;
import com.valritix.mbcphone.structures.ServerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * Предоставляет данные для активити
 */
public class MainDataManager {

    /**
     * Package-private so that DataManagerInjector in the same package can assign it. clearSession,
     * isReady and runDataWorker dereference it with no null check, so it must be set before any of
     * them is called.
     */
    AppContext session;

    /** Текущий профиль клиента */
    private ClientProfile document;

    /** Cache for dictionary tables. Based on XML storage. */
    private Map<String, DictionaryCatalog> dictionaries;

    /** Кэш загруженных из БД групп действий */
    private List<DocActionGroup> cachedItems;

    /**
     * The application object: every resource, database, task-queue, download and broadcast call in
     * this class goes through it.
     */
    private MBSClient client;

    /**
     * The instance is handed to the application component before client is assigned, so client is
     * still null during that call.
     */
    public MainDataManager(MBSClient client) {
        MBSClient.getAppComponent().injectMainDataManager(this);
        this.client = client;
    }

    /** The signed-in user's session; null before the client profile is loaded. */
    public UserSession getSession() {
        // Reads through the profile, so this returns null before loadDocument has produced a
        // profile.
        return document != null ? document.getSession() : null;
    }

    public void clearSession() {
        // Delegates to the injected context, not to the profile's UserSession that getSession
        // returns.
        session.clear();
    }

    public ClientProfile getDocument() {
        // Null until loadDocument runs; update and applyServerDocument dereference it without a
        // check.
        return document;
    }

    /** The name most screens call {@link #getDocument()} by. */
    public ClientProfile getClientProfile() {
        return getDocument();
    }

    /** The name the fragments call {@link #getDocument()} by. */
    public ClientProfile getProfile() {
        return getDocument();
    }

    /**
     * @return способ отправки, отмеченный признаком по умолчанию, или null
     */
    public PaySendType getDefaultPaySendType() {
        // The lookup is skipped while data is incomplete, so even a dictionary row marked as
        // default gives null here until isReady passes.
        if (!isReady()) {
            return null;
        }
        // Matches the IsDefault field against the string "1" and takes the first matching row. The
        // cast relies on the "PaySendType" structure being a PaySendType.
        return (PaySendType)findDictionaryItem(document, "PaySendType", "IsDefault", "1");
    }

    /**
     * @return текущее состояние документа
     */
    public int getDocumentState() {
        // Returns 0 both when no profile is loaded and when the session state really is 0, so
        // callers cannot tell these cases apart from this value.
        return document != null ? document.getSession().getSessionState() : 0;
    }

    /**
     * Search item in cached dictionary table
     * @param clientProfile - клиент
     * @param itemName - название словаря
     * @param fieldName - имя поля
     * @param key - значение того, что ищем
     * @return описание найденного элемента или null
     */
    public BaseDictionaryData findDictionaryItem(ClientProfile clientProfile, String itemName, String fieldName, String key) {
        // The list holds exactly one condition, field equals key, which is why its capacity is 1.
        List<FilterStatement.Statement> statements = new ArrayList<FilterStatement.Statement>(1);
        statements.add(new FilterStatement.Statement(fieldName, key));
        return findFirstDictionaryItem(clientProfile, itemName, statements);
    }

    /**
     * Возвращаем первый элемент словаря, соответствующий условиям поиска
     * @param clientProfile - клиент
     * @param itemName - словарь
     * @param statements - условия поиска
     * @return описание найденного элемента или null
     */
    public BaseDictionaryData findFirstDictionaryItem(ClientProfile clientProfile, String itemName,
                                                      List<FilterStatement.Statement> statements) {
        // Null when the dictionary name is unknown or has no structure type; an empty list also
        // ends in null below.
        List<BaseDictionaryData> dictList = queryDictionary(clientProfile, itemName, statements);
        // Only the first row of the query is returned; any other matches are dropped.
        return dictList != null && dictList.size() > 0 ? dictList.get(0) : null;
    }

    /**
     * Поиск элементов словаря, соответствующих условиям поиска
     * @param clientProfile - клиент
     * @param itemName - словарь
     * @param statements - условия поиска
     * @return найденную последовательность элементов или null
     */
    public List<BaseDictionaryData> queryDictionary(ClientProfile clientProfile, String itemName,
                                                    List<FilterStatement.Statement> statements) {
        // The first call to this triggers the one-time parse of the dictionary settings resource.
        final DictionaryCatalog item = getDictionary(itemName);
        if(item == null) {
            return null;
        }
        // A prototype row for the named dictionary; it builds the filter. Names that have a
        // catalog entry but no structure give null.
        BaseDictionaryData data = DictionaryCatalog.createStructure(itemName);
        if(data == null) {
            return null;
        }
        // The structure turns the profile, the catalog definition and the field conditions into
        // one filter, so each dictionary type can add its own conditions tied to the profile.
        FilterStatement filter = data.buildFilter(clientProfile, item, statements);
        // The search runs against the database through the user session, with null passed as the
        // third argument.
        return client.getUserSession().searchDictionary(item, filter, null);
    }

    public Map<String, DictionaryCatalog> getDictionaries() {
        // The parse happens on the first call only; later calls return the same map.
        if (dictionaries == null) {
            SaxParser parser = new SaxParser();
            DictionaryParser handler = new DictionaryParser();

            // The settings come from the raw resource dictionary_settings bundled with the app.
            InputStream input = client.getResources().openRawResource(R.raw.dictionary_settings);
            try {
                // If parsing throws, the stream is still closed by the finally block, the
                // exception goes to the caller and dictionaries stays null, so the next call tries
                // the parse again.
                parser.parse(handler, new InputSource(input));
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    // закрытие потока ресурса не влияет на результат разбора
                }
            }

            // Сохраним спарсенные справочники
            dictionaries = handler.getEntries();
        }
        // Keys are dictionary names such as "PaySendType", as used by the lookups above.
        return dictionaries;
    }

    public DictionaryCatalog getDictionary(String itemName) {
        // Map lookup, so an unknown name gives null, which queryDictionary turns into a null
        // result.
        return getDictionaries().get(itemName);
    }

    /**
     * Возвращает список действий из группы с указанным кодом, загружая группу из БД при необходимости
     * @param currentDaoCode группа
     * @param dataType тип документа
     * @param docCode код документа
     */
    public DocActionList resolveItem(String currentDaoCode, int dataType, int docCode) {
        // The cache is created on first use and lives as long as this manager. No group is ever
        // removed, so a group is read from the database at most once per group name.
        if (cachedItems == null) {
            cachedItems = new ArrayList<DocActionGroup>();
        }

        DocActionGroup docActionGroup = null;

        // The loop does not stop at a match; if two cached groups had the same name, the later one
        // would win.
        for (DocActionGroup current : cachedItems) {
            if (current.getGroupName().equals(currentDaoCode)) {
                docActionGroup = current;
            }
        }

        if (docActionGroup == null) {// Загружаем из БД
            // A missing group is loaded from the database and cached, so later calls with the same
            // code skip the database read.
            docActionGroup = client.getUserSession().getStatusActions(currentDaoCode);
            cachedItems.add(docActionGroup);
        }

        // Actions are picked by data type within the group, then filtered by the document code.
        return docActionGroup.getActions(dataType).filterActions(docCode);
    }

    /**
     * Достаем способ отправки из словаря по коду
     * @param payTypeCode код
     * @return если данные готовы и найден такой код в списке, то конкретный способ, иначе null
     */
    public PaySendType getPaySendTypeByCode(String payTypeCode) {
        // As with the default lookup, a code that exists in the dictionary still gives null until
        // isReady passes.
        if (!isReady()) {
            return null;
        }
        // Matches the Code field exactly against payTypeCode and returns the first matching row.
        return (PaySendType)findDictionaryItem(document, "PaySendType", "Code", payTypeCode);
    }

    /**
     * Достает данные из таблиц и заполняет ими профиль
     * @param clientProfile профиль
     */
    public void fillDocumentDetails(ClientProfile clientProfile) {
        // All four tables are read by the profile's user. Accounts are loaded last and receive
        // the whole profile after its branches and customers are linked.
        int userId = clientProfile.getSession().getUserId();
        // Page categories are read first because link takes them together with the branches and
        // customers.
        List<CustomerContext> customerContextList = client.getUserSession().getPageCategories(userId);

        // Branches and customers are read separately for the same user ID and passed to link in
        // that order, followed by the categories.
        clientProfile.link(client.getUserSession().getBranches(userId), client.getUserSession().getCustomers(userId),
                customerContextList);
        clientProfile.setAccounts(client.getUserSession().getAccounts(clientProfile));
    }

    /** Re-reads the current profile's branches, customers and accounts from the database; its session stays. */
    public void update() {
        // Throws NullPointerException if no profile has been loaded yet.
        fillDocumentDetails(document);
    }

    /**
     * Готов ли к работе (загружены ли профиль, сессия и данные банка)
     */
    public boolean isReady() {
        // All conditions must hold. For example, a loaded profile with two accounts and one
        // customer but an empty bank list gives false, so both pay-send-type lookups return null.
        return document != null && session.getSessionData() != null
                && session.banks != null && !session.banks.isEmpty()
                && document.getAccounts() != null && !document.getAccounts().isEmpty()
                && document.getCustomers() != null && !document.getCustomers().isEmpty();
    }

    public Map<String, List<CountedItem>> loadFilteredValues(String[] keys, String folder) {
        // Keys and folder are passed unchanged to the user session, which builds the map of
        // counted items.
        return client.getUserSession().getStatusActionRules(keys, folder);
    }

    public void loadDocument() {
        // Replaces the current profile with the one read from the database. This method itself
        // does not call fillDocumentDetails.
        document = client.getUserSession().getBankBusinessCard();
    }

    /**
     * The worker name in an action such as
     * "com.valritix.mbcphone.threads.worker.Accounts.12": the part after the prefix, up to the next
     * dot ("Accounts").
     */
    static String getWorkerName(String action) {
        // Only actions under this prefix carry a worker name; anything else maps to "", which
        // matches no case in runDataWorker.
        String prefix = "com.valritix.mbcphone.threads.worker.";
        // A null action is handled here as well, so the string switch in runDataWorker never
        // receives null.
        if (action == null || !action.startsWith(prefix)) {
            return "";
        }
        // If the action equals the prefix itself, name is empty, no dot is found and "" is
        // returned.
        String name = action.substring(prefix.length());
        int dot = name.indexOf('.');
        // Without a dot the whole remainder is the name. For example, prefix plus
        // "SearchDataWorker" gives "SearchDataWorker".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Initialize request worker to get data from server
     * @param receiver callback function
     * @param acton string constant for action event
     * @param clientProfile профиль клиента
     * @param dataType тип задачи
     * @param extras extra data to use as request parameters (see {@link Intent#putExtras(Bundle)})
     * @return созданный ресивер или null, если receiver не задан
     */
    public BroadcastReceiver runDataWorker(DataReceiverHolder receiver, String acton,
            ClientProfile clientProfile, int dataType, Bundle extras) {
        // Remains null when the worker name matches no case. In that path the queue is still
        // cleared, but nothing is enqueued.
        BaseRequestTask task = null;
        // Stays null when no holder or holder map is given, and that null is what the caller gets
        // back.
        PendingTaskReceiver bRec = null;

        // The holder's map keys receivers by action, so each action is registered with the client
        // at most once per holder.
        if (receiver != null && receiver.getReceivers() != null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(acton);
            bRec = new PendingTaskReceiver(receiver);
            // If the action is already in the map, the receiver just created is neither registered
            // nor stored, but it is still the value returned.
            if (!receiver.getReceivers().containsKey(acton)) {
                client.registerListener(bRec, filter);
                receiver.getReceivers().put(acton, bRec);
            }
        }
        final RequestManager down = client.getDownloadManager();
        // Each action string has its own queue, so different actions never block one another here.
        final PendingRequestQueue requestQueue = client.getTaskManager().getTaskQueue(acton);

        // Новую задачу запускаем, если очередь пуста или в ней есть невыполняемая задача с приоритетом 199
        final boolean sessionInvalid;
        // Example: a queue holding one task with priority 199 and no running tasks lets a new
        // request start. A queue whose only task has another priority, or whose 199 task is
        // running, does not.
        if (requestQueue.getPendingRequests().size() > 0) {
            boolean idleTaskFound = false;
            // The loop scans every task even after an idle one is found; the flag only stops
            // further checks.
            for (AsyncTaskBase requestTask : requestQueue.getPendingRequests()) {
                if (!idleTaskFound) {
                    if (requestTask.getPriority() == 199 && !requestTask.hasRunningTasks()) {
                        idleTaskFound = true;
                    }
                }
            }
            // Despite its name, the flag means "start a new request". It is true when the queue is
            // empty or holds an idle task with priority 199.
            sessionInvalid = idleTaskFound;
        } else {
            sessionInvalid = true;
        }

        if(sessionInvalid) { // Очищаем очередь запросов
            // Every pending entry for this action is removed, not only the idle one, before a new
            // task is picked.
            requestQueue.getPendingRequests().clear();
            // The worker name in the action decides the task; the data type numbers that the
            // callers pass do not pick it. An unknown name leaves task null, so nothing is
            // enqueued, no broadcast is sent, and the caller only gets the receiver back.
            if (extras == null) {
                // A fresh Bundle is created so that the data type can be stored even when the
                // caller gave no extras; its capacity of 1 fits that single key.
                extras = new Bundle(1);
            }
            // The match is exact and case-sensitive on the worker name, so a name that differs
            // only in letter case falls through to no task.
            switch (getWorkerName(acton)) {
                case "Accounts":
                    task = new LoadAccountsTask(client, acton, clientProfile, extras);
                    break;
                case "CustsBranches":
                    task = new CustomersBranchesLoadTask(client, acton, clientProfile, extras);
                    break;
                case "ObligatoryToReadDataWorker":
                    task = new LoadObligatoryDocumentsTask(client, acton, clientProfile, extras);
                    break;
                case "BannersDataWorker":
                    task = new BannerTask(client, acton, clientProfile, extras);
                    break;
                case "BannerClickDataWorker":
                    task = new BannerShowTask(client, acton, clientProfile, extras);
                    break;
                case "BannersHideDataWorker":
                    task = new BannerCloseTask(client, acton, clientProfile, extras);
                    break;
                case "DocumentStatusesCountsDataWorker":
                    task = new DocumentCountTask(client, acton, clientProfile, extras);
                    break;
                case "EditAccountDataWorker":
                    task = new AccountRenameTask(client, acton, clientProfile, extras);
                    break;
                case "RestrictionsListDataWorker":
                    task = new AccountSeizureListTask(client, acton, clientProfile, extras);
                    break;
                case "FilingListDataWorker":
                    task = new FilingListTask(client, acton, clientProfile, extras);
                    break;
                case "SearchDataWorker":
                    task = new SearchTask(client, acton, clientProfile, extras);
                    break;
                case "StatementDataWorker":
                    task = new StatementLoadTask(client, acton, clientProfile, extras);
                    break;
                case "AnalyticsDataWorker":
                    task = new LoadStatementTask(client, acton, clientProfile, extras);
                    break;
                case "ExportDataWorker":
                    task = new StatementExportTask(client, acton, clientProfile, extras);
                    break;
                case "StatementDistributionListDataWorker":
                    task = new LoadStatementDistributionTask(client, acton, clientProfile, extras);
                    break;
                case "StatementDistributionSaveDataWorker":
                    task = new SaveStatementDistributionTask(client, acton, clientProfile, extras);
                    break;
                case "StatementDistributionDeleteDataWorker":
                    task = new DistributionDeleteTask(client, acton, clientProfile, extras);
                    break;
                case "PaymentsListDataWorker":
                    task = new PaymentHeadersLoadTask(client, acton, clientProfile, extras);
                    break;
                case "PaymentGetDataWorker":
                    task = new PaymentOrderLoadTask(client, acton, clientProfile, extras);
                    break;
                case "DocumentNumberDataWorker":
                    task = new DocumentNumberTask(client, acton, clientProfile, extras);
                    break;
                case "GetCounterpartDataWorker":
                    task = new CorrespondentLookup(client, acton, clientProfile, extras);
                    break;
                case "RemoteCorrespCheckDataWorker":
                    task = new RemoteCorrespondentCheckTask(client, acton, clientProfile, extras);
                    break;
                case "RemoteCorrespLinkDataWorker":
                    task = new RemoteCorrespondentLinkTask(client, acton, clientProfile, extras);
                    break;
                case "ContractorsEditDataWorker":
                    task = new RemoteCorrespUpdate(client, acton, clientProfile, extras);
                    break;
                case "BankRuFullDataWorker":
                    task = new LoadBankRuTask(client, acton, clientProfile, extras);
                    break;
                // The "Silent" variant creates a different task class from "BankRuFullDataWorker",
                // even though both names refer to the same bank data.
                case "SilentBankRuFullDataWorker":
                    task = new BankDictionaryTask(client, acton, clientProfile, extras);
                    break;
                case "DictionaryDataWorker":
                    task = new DictionaryLoadTask(client, acton, clientProfile, extras);
                    break;
                case "DictionaryPagingDataWorker":
                    task = new DictionarySearchTask(client, acton, clientProfile, extras);
                    break;
                case "ModifyDictionaryDataWorker":
                    task = new DictionarySaveTask(client, acton, clientProfile, extras);
                    break;
                case "DeleteDictItemDataWorker":
                    task = new DeleteDictionaryItemTask(client, acton, clientProfile, extras);
                    break;
                case "SilentDictionaryLoaderDataWorker":
                    task = new DictionaryUpdateTask(client, acton, clientProfile, extras);
                    break;
                case "DictionaryCacheDataWorker":
                    task = new ClearCacheTask(client, acton, clientProfile, extras);
                    break;
                case "TemplatesListDataWorker":
                    task = new LoadTemplatesTask(client, acton, clientProfile, extras);
                    break;
                case "DeleteTemplateDataWorker":
                    task = new DeleteTemplateTask(client, acton, clientProfile, extras);
                    break;
                case "DocumentActionsDataWorker":
                    task = new DocumentActionTask(client, acton, clientProfile, extras);
                    break;
                case "PaymentActionsDataWorker":
                    task = new ConfirmActionTask(client, acton, clientProfile, extras);
                    break;
                case "CurTransferActionsDataWorker":
                    task = new DocumentConfirmer(client, acton, clientProfile, extras);
                    break;
                case "SbpPaymentActionsDataWorker":
                    task = new SignedActionTask(client, acton, clientProfile, extras);
                    break;
                // "CreateQrCodePetition..." and the "CreateQRCodePetition..." names below differ
                // in letter case and map to different task classes.
                case "CreateQrCodePetitionActionsDataWorker":
                    task = new QrTask(client, acton, clientProfile, extras);
                    break;
                case "MultiActionsDataWorker":
                    task = new MultiDocumentActionTask(client, acton, clientProfile, extras);
                    break;
                case "DataForSignDataWorker":
                    task = new SignDocumentTask(client, acton, clientProfile, extras);
                    break;
                case "SignSMSDataWorker":
                    task = new DocumentSignTask(client, acton, clientProfile, extras);
                    break;
                case "SignEtokenDataWorker":
                    task = new DocumentSigner(client, acton, clientProfile, extras);
                    break;
                case "SignElbeTorDataWorker":
                    task = new ElbeTorConfirmer(client, acton, clientProfile, extras);
                    break;
                case "RemoveSignDataWorker":
                    task = new RemoveSignTask(client, acton, clientProfile, extras);
                    break;
                case "ConfirmActionsDataWorker":
                    task = new ConfirmOperationTask(client, acton, clientProfile, extras);
                    break;
                case "LocationCheckDataWorker":
                    task = new GeolocationCheckTask(client, acton, clientProfile, extras);
                    break;
                case "SbpPAMGetDataWorker":
                    task = new GetSystemFastPayTask(client, acton, clientProfile, extras);
                    break;
                case "MyDocsListDataWorker":
                    task = new MyDocsListTask(client, acton, clientProfile, extras);
                    break;
                case "CancellationRequestGetDataWorker":
                    task = new CancellationRequestTask(client, acton, clientProfile, extras);
                    break;
                case "CheckRevokeAvailableDataWorker":
                    task = new RevokeDocumentTask(client, acton, clientProfile, extras);
                    break;
                case "CurTransfersListDataWorker":
                    task = new CurTransferListTask(client, acton, clientProfile, extras);
                    break;
                case "CurTransferGetDataWorker":
                    task = new CurTransferFetchTask(client, acton, clientProfile, extras);
                    break;
                case "CorpCardListDataWorker":
                    task = new GetCorpCardDictTask(client, acton, clientProfile, extras);
                    break;
                case "CorpCardOperationListDataWorker":
                    task = new CorpCardOperationsByDayTask(client, acton, clientProfile, extras);
                    break;
                case "SbpOperationsListDataWorker":
                    task = new StatementDocsByDayTask(client, acton, clientProfile, extras);
                    break;
                case "SbpDocsListDataWorker":
                    task = new SbpHeadersByDayTask(client, acton, clientProfile, extras);
                    break;
                case "SbpPaymentGetDataWorker":
                    task = new SbpPaymentLoader(client, acton, clientProfile, extras);
                    break;
                case "SbpAnalyticsDataWorker":
                    task = new StatementGraphTask(client, acton, clientProfile, extras);
                    break;
                case "CreateQRCodePetitionListDataWorker":
                    task = new StatementLoader(client, acton, clientProfile, extras);
                    break;
                case "CreateQRCodePetitionGetDataWorker":
                    task = new QrPetitionLoader(client, acton, clientProfile, extras);
                    break;
                case "InvoiceListDataWorker":
                    task = new DocumentListTask(client, acton, clientProfile, extras);
                    break;
                case "InvoiceGetDataWorker":
                    task = new InvoiceLoader(client, acton, clientProfile, extras);
                    break;
                case "FreeDocumentsListDataWorker":
                    task = new GetDocumentHeadersTask(client, acton, clientProfile, extras);
                    break;
                case "FreeDocumentsGetDataWorker":
                    task = new GetDocumentTask(client, acton, clientProfile, extras);
                    break;
                case "GetAttachmentDataWorker":
                    task = new AttachmentLoader(client, acton, clientProfile, extras);
                    break;
                case "EmailBankDataWorker":
                    task = new EmailSendTask(client, acton, clientProfile, extras);
                    break;
                case "PushHistoryListDataWorker":
                    task = new PushHistoryTask(client, acton, clientProfile, extras);
                    break;
                case "PhotoPaymentDataWorker":
                    task = new ReceiptRequestTask(client, acton, clientProfile, extras);
                    break;
                case "BindActionsDataWorker":
                    task = new AuthRequestTask(client, acton, clientProfile, extras);
                    break;
                case "ElbeTorConfirmDataWorker":
                    task = new ElbeTorTask(client, acton, clientProfile, extras);
                    break;
                case "ForgotPasswordAllowedDataWorker":
                    task = new ForgotPasswordTask(client, acton, clientProfile, extras);
                    break;
                case "ForgotPasswordCheckDataWorker":
                    task = new CheckForgotPasswordTask(client, acton, clientProfile, extras);
                    break;
                case "GetCurrentControlQuestionDataWorker":
                    task = new PasswordQuestionLoader(client, acton, clientProfile, extras);
                    break;
                case "ControlQuestionChooseDataWorker":
                    task = new ChooseForgotPasswordQuestionTask(client, acton, clientProfile, extras);
                    break;
                case "SilentLogoffDataWorker":
                    task = new CloseSessionTask(client, acton, clientProfile, extras);
                    break;
            }

            // Задачи, требующие сессии, запускаются только при её наличии
            if (task != null && (!task.requiresSession() || session.getSessionData() != null)) {
                // A task that needs a session while there is no session data is dropped without
                // any broadcast.
                // The data type is written into extras only on the path that enqueues the task.
                extras.putInt("WORKER_DATA_TYPE", dataType);

                // The download manager runs the task. The extras passed to the task's constructor
                // are the same object that now holds the data type.
                down.enqueue(task);
            }
        } else {
            // Иначе сразу отвечаем широковещательным сообщением
            Intent intent = new Intent(acton);
            // This marks the broadcast's sender. No task runs on this path, so the receiver gets
            // the event without any data from the server.
            intent.putExtra("SendFrom", "mainDataManager.runDataWorker");

            // The broadcast goes out even when no receiver was registered, and it carries no
            // WORKER_DATA_TYPE value.
            client.getEventBus().sendBroadcast(intent);
        }
        // The receiver is returned on both paths, so a caller gets the receiver even when its
        // request was answered at once by the broadcast.
        return bRec;
    }

    /** The name most screens call {@link #runDataWorker} by. */
    public BroadcastReceiver startWorker(DataReceiverHolder receiver, String action,
            ClientProfile clientProfile, int dataType, Bundle extras) {
        // Passes all arguments through unchanged.
        return runDataWorker(receiver, action, clientProfile, dataType, extras);
    }

    /**
     * Сохраняет настройки сервера в БД
     * @param pushId новый ИД обычных push
     * @param pcPushId новый ИД push PayControl
     * @param chatPushId новый ИД push чата
     */
    public void saveServerSettings(String pushId, String pcPushId, String chatPushId) {
        // The settings object is changed in place and then written back, so fields other than the
        // three push IDs keep their stored values.
        ServerSettings settings = client.getAppServices().getServerSettings();
        // A null ID is stored as an empty string. The other two IDs are handled the same way.
        settings.setPushId((pushId != null) ? pushId : "");
        settings.setPcPushId((pcPushId != null) ? pcPushId : "");
        settings.setChatPushId((chatPushId != null) ? chatPushId : "");
        // This write happens on every call, even when none of the IDs has changed.
        client.getUserSession().saveServerSettings(settings);
    }

    /**
     * Устанавливает состояние документа и сохраняет его в БД
     * @param document документ
     * @param docState новое состояние документа
     */
    public void setDocumentStatus(ClientProfile document, int docState) {
        // State 1 goes through both branches: it clears the session id and data and also
        // records the time. Example: docState 3 keeps the session id but stamps the current
        // time, and docState 2 changes only the state.
        if (docState == 0 || docState == 1) {
            // The session ID is blanked before clear() is called on the session.
            document.getSession().setSession("");
            document.getSession().clear();
        }
        if (docState == 1 || docState == 3) {
            document.getSession().setDateTimeAuthorize(System.currentTimeMillis());
        }
        // The state is set after the clearing and the time stamp, so docState is the value that
        // gets stored.
        document.getSession().setSessionState(docState);
        // The session is written to the database on every call, whatever the state.
        client.getUserSession().updateSession(document.getSession());
    }

    /**
     * Создает в БД профиль по данным сервера и применяет его к текущему профилю
     */
    public void applyServerDocument(String resultDescription, int resultCode, String unpackedCode, long docID,
            String sourceType,String docTypeClient, String docTypeCode, String dataType, int docState) {
        // Requires a loaded profile. Its parameters are kept in the new record, and the newly
        // saved session is set on it rather than replacing the profile.
        final ClientProfile currentProfile = getDocument();
        // A new database session record is saved from the server's values plus the serialized
        // parameters of the current session. A null profile throws NullPointerException here.
        final UserSession session = client.getUserSession().saveSession(resultDescription, resultCode, unpackedCode, docID,
                currentProfile.getSession().serializeParameters(), sourceType, docTypeClient, docTypeCode, dataType, docState);
        // Only the session is replaced; branches, customers and accounts already linked to the
        // profile stay as they are.
        currentProfile.setSession(session);
    }
}
