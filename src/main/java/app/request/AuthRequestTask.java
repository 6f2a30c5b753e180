/*
 * Runs one step of device binding or confirmation-code handling, chosen by the ActionID in params:
 * listing crypto profiles, binding or unbinding, requesting or checking an SMS or e-token code, or
 * changing the push code state. The constructor fixes the request category (managedevice or
 * managepush) from BindActionType, and every step builds its request with that category. Each step
 * reads its inputs from params, writes its results back into the same bundle and posts a
 * BundleNotifyTask with code 1 or 2 under requestId. The code-request steps store SIGN_PARAMS in
 * params, and the code-check steps read that key back to sign the entered code when the card has
 * signing enabled.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ConfirmationMethod;

import java.util.ArrayList;

import app.async.AsyncTaskBase;
import core.AppInfo;
import app.async.BundleNotifyTask;
import app.ui2.SignBundleFactory;
import app.xml.AuthTypeParser;
import app.xml.CryptoKeysParser;
import app.xml.ParameterHandler;
import app.xml.SignedDataParser;
import app.xml.StatusElementHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Класс, реализующий выполнение задач, связанных с авторизацией операции.
 */
public class AuthRequestTask extends BaseRequestTask {

    /**
     * Идентификатор выполняемого действия
     */
    private final String actionId;

    /**
     * Тип запроса (managedevice или managepush)
     */
    private final String actionType;

    /**
     * Конструктор получения комплекта запускаемой задачи.
     *
     * @param aClientManager менеджер клиенту WebApi
     * @param taskId         идентификатор создаваемого запроса
     * @param profile        профиль клиента
     * @param data           комплект данных
     */
    public AuthRequestTask(
            final MBSClient aClientManager,
            String taskId,
            final ClientProfile profile,
            final Bundle data) {
        super(aClientManager, taskId, profile, data);

        // ActionID is read once here. run() switches on it, so a missing ActionID throws there;
        // the exception is caught, a failure adapter is sent, and the task is still removed.
        this.actionId = this.params.getString("ActionID");

        // Bundle.getInt returns 0 for a missing key, so a bundle without BindActionType lands in
        // case 0 and uses managedevice. Only values other than 0, 1 and 2, for example 3, select
        // managepush.
        switch (this.params.getInt("BindActionType")) {
            case 0:
            case 2:
            case 1:
                this.actionType = "managedevice";
                break;
            default:
                this.actionType = "managepush";
        }
    }

    /**
     * Метод, получающий список криптопрофилей клиента.
     */
    private void getCryptoProfiles() {
        AsyncTaskBase taskAdapter;
        CryptoKeysParser parser = new CryptoKeysParser(1);
        // GET_CRYPTO_PROFILES and GET_ELBETOR_PROFILE both arrive here and send the same
        // code/cryptoprofiles request. On success the parser's keys are copied into a new
        // ArrayList, because putParcelableArrayList accepts only an ArrayList.
        if (super.sendRequest(this.actionType, "code", "cryptoprofiles", parser)) {
            // Добавление в комплект списка криптопрофилей.
            params.putParcelableArrayList("Profiles", new ArrayList<>(parser.getKeys()));
            taskAdapter = new BundleNotifyTask(this, 1, 199);
        } else {
            taskAdapter = new BundleNotifyTask(this, 2, 199);
        }

        // Отправка адаптера задачи к вызвавшей задачу деятельности.
        taskAdapter.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
    }

    /**
     * Метод, реализующий функционал получения кода с ЭП токена.
     */
    private void requestEtokenCode() {
        AsyncTaskBase taskAdapter;

        // The request carries the auth profile UID as the text of a u element and the bind name as
        // attribute n of a p element; both fall back to empty strings when absent.
        Document requestDocument = super.createRequest(this.actionType, "code", "etokenpass");

        Element uElement = requestDocument.createElement("u");
        uElement.setTextContent(params.getString("AuthProfileUID", ""));

        requestDocument.getDocumentElement().appendChild(uElement);

        Element deviceId = requestDocument.createElement("p");
        deviceId.setAttribute("n", params.getString("BindName", ""));

        requestDocument.getDocumentElement().appendChild(deviceId);

        ParameterHandler parameterHandler = new ParameterHandler(1);

        boolean validResult = super.sendRequest(requestDocument, parameterHandler);
        if (validResult) {
            // SIGN_PARAMS is written only when the card has signing enabled. checkEtokenCode later
            // reads it under the same key to sign the code together with the session.
            if (profile.getCard().isSignEnabled()) {
                Bundle signBundle = new Bundle();
                signBundle.putString("ETOKEN_NUMBER", parameterHandler.getCode());
                signBundle.putInt("SIGN_VERSION", parameterHandler.getVersion());
                signBundle.putString("HASH_ALGORITHM", parameterHandler.getLabel());
                signBundle.putString("PUBKEY_ALGORITHM", parameterHandler.getDescription());
                signBundle.putLong("TIME_START", parameterHandler.getStartTime());
                signBundle.putLong("TIME_END", parameterHandler.getEndTime());
                signBundle.putString("UID", parameterHandler.getUrl());
                params.putBundle("SIGN_PARAMS", signBundle);
            }

            // ETOKEN_NUMBER is stored at the top level of params on every successful reply, so it
            // is available even when signing is off.
            params.putString("ETOKEN_NUMBER", parameterHandler.getCode());
        }

        // Генерация оповещения о состоянии выполнения задачи.
        int resultCode = validResult ? 1 : 2;
        taskAdapter = new BundleNotifyTask(this, resultCode, 199);
        taskAdapter.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
    }

    /**
     * Метод, реализующий функционал получения кода SMS.
     */
    private void requestSmsCode() {
        AsyncTaskBase taskAdapter;

        Document requestDocument = super.createRequest(this.actionType, "code", "sms");

        Element uElement = requestDocument.createElement("u");
        uElement.setTextContent(params.getString("AuthProfileUID", ""));

        requestDocument.getDocumentElement().appendChild(uElement);

        Element deviceId = requestDocument.createElement("p");
        deviceId.setAttribute("n", params.getString("BindName", ""));

        requestDocument.getDocumentElement().appendChild(deviceId);

        boolean validResult;
        // The request has the same shape as in requestEtokenCode, but the reply is read with
        // SignedDataParser, whose getters map to different sign keys below.
        SignedDataParser dataParser = new SignedDataParser(1);

        validResult = super.sendRequest(requestDocument, dataParser);
        if (validResult) {
            // The mapping follows the keys written: the parser's id becomes TELEPHONE, its
            // description CODE_ID and its count SIGN_VERSION. Keep these in step with
            // checkSmsCode, which passes the bundle to SignBundleFactory.
            if (profile.getCard().isSignEnabled()) {
                Bundle signBundle = new Bundle();
                signBundle.putString("TELEPHONE", dataParser.getId());
                signBundle.putString("CODE_ID", dataParser.getDescription());
                signBundle.putInt("SIGN_VERSION", dataParser.getCount());
                signBundle.putString("HASH_ALGORITHM", dataParser.getType());
                signBundle.putString("PUBKEY_ALGORITHM", dataParser.getFormat());
                signBundle.putLong("TIME_START", dataParser.getStartTime());
                signBundle.putLong("TIME_END", dataParser.getEndTime());
                signBundle.putString("UID", dataParser.getUuid());

                params.putBundle("SIGN_PARAMS", signBundle);
            }

            params.putString("TELEPHONE", dataParser.getId());
            // CODE_TIME records the wall-clock time in milliseconds at which the SMS code was
            // successfully requested; it is not written when the request fails.
            params.putLong("CODE_TIME", System.currentTimeMillis());
        }

        // Генерация оповещения о состоянии выполнения задачи.
        int resultCode = validResult ? 1 : 2;
        taskAdapter = new BundleNotifyTask(this, resultCode, 199);
        taskAdapter.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
    }

    /**
     * Метод, реализующий функционал привязки устройства к системе.
     */
    private void bindOrUnbindDevice() {
        AsyncTaskBase taskAdapter;

        // Any ActionID other than BIND_REQUEST (in run only UNBIND_REQUEST reaches here) maps to
        // the unbind action.
        String action = this.actionId.equals("BIND_REQUEST") ? "bind" : "unbind";

        if (this.actionId.equals("BIND_REQUEST")) {
            // On bind, DeviceId is added as parameter i only when signing is disabled. On unbind,
            // the device's bank record id is added as parameter a instead.
            if (!profile.getCard().isSignEnabled()) {
                // Добавление параметра.
                super.addParam("i", params.getString("DeviceId"));
            }
        } else {
            // Добавление параметра.
            super.addParam("a", params.getString("DeviceBankRecordId"));
        }

        boolean validResult;
        AuthTypeParser typeParser = new AuthTypeParser();

        // The sub-action is passed as an empty string here, unlike the code requests, which name
        // code and a channel.
        validResult = super.sendRequest(this.actionType, action, "", typeParser);
        if (validResult) {
            // Добавление в комплект первого сконфигурированного способа авторизации.
            ConfirmationMethod method;
            // A managedevice bind that returns at least one method is reported as CHOOSE_PROFILE
            // rather than as that method. Every other case, including managepush binds and all
            // unbinds, passes the first returned method on unchanged.
            if ("managedevice".equals(this.actionType) &&
                    "bind".equals(action) &&
                    typeParser.getFirstType() != null) {
                method = ConfirmationMethod.CHOOSE_PROFILE;
            } else {
                method = typeParser.getFirstType();
            }
            // An empty method list is reported with code 2 and IsNoBindMethods=true. A failed
            // request also gets code 2 but leaves that key unset, which is the only difference
            // between the two cases in params.
            if (method != null) {
                params.putSerializable("AuthType", method);
                taskAdapter = new BundleNotifyTask(this, 1, 199);
            } else {
                params.putBoolean("IsNoBindMethods", true);
                taskAdapter = new BundleNotifyTask(this, 2, 199);
            }
        } else {
            taskAdapter = new BundleNotifyTask(this, 2, 199);
        }

        // Отправка адаптера задачи к вызвавшей задачу активности.
        taskAdapter.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
    }

    /**
     * Метод, отвечающий за изменение статуса под апи подтверждения
     */
    private void changeAuthCodePushState() {
        AsyncTaskBase taskAdapter;

        // The device id from AppInfo goes in attribute i, and CODE goes in attribute v of a p
        // element; a missing CODE is read as 0 by Bundle.getInt and sent as "0".
        String deviceId = AppInfo.getDeviceId(MBSClient.getInstance());
        int code = params.getInt("CODE");

        Document document = super.createRequest(this.actionType, "code", "push");

        Element element = document.createElement("p");
        element.setAttribute("i", deviceId);
        element.setAttribute("v", String.valueOf(code));

        document.getDocumentElement().appendChild(element);

        boolean validResult;
        AuthTypeParser typeParser = new AuthTypeParser();

        validResult = super.sendRequest(document, typeParser);
        // The reply is handled as in bindOrUnbindDevice, but without the CHOOSE_PROFILE
        // substitution.
        if (validResult) {
            // Добавление в комплект первого сконфигурированного способа авторизации.
            ConfirmationMethod method = typeParser.getFirstType();
            if (method != null) {
                params.putSerializable("AuthType", method);
                taskAdapter = new BundleNotifyTask(this, 1, 199);
            } else {
                params.putBoolean("IsNoBindMethods", true);
                taskAdapter = new BundleNotifyTask(this, 2, 199);
            }
        } else {
            taskAdapter = new BundleNotifyTask(this, 2, 199);
        }

        // Отправка адаптера задачи к вызвавшей задачу активности.
        taskAdapter.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
    }

    /**
     * Метод, проверяющий код, полученный с ЭП токена.
     */
    private void checkEtokenCode() {
        AsyncTaskBase taskAdapter;

        String authCode = params.getString("CODE");
        // With signing enabled, the raw CODE is replaced by the value SignBundleFactory builds
        // from the session and the SIGN_PARAMS stored by requestEtokenCode; without signing, the
        // code is sent as entered.
        if (profile.getCard().isSignEnabled()) {
            authCode = SignBundleFactory.signCode(authCode,
                    profile.getSession().getSession(),
                    params.getBundle("SIGN_PARAMS"));
        }
        // Добавление параметра.
        super.addParam("c", authCode);

        boolean validResult;
        Document requestDocument = super.createRequest(this.actionType, "code", "send");

        Element uElement = requestDocument.createElement("u");
        uElement.setTextContent(params.getString("AuthProfileUID", ""));

        requestDocument.getDocumentElement().appendChild(uElement);

        // The ParameterHandler is used through the StatusElementHandler type: isEnabled decides
        // success, getPosition gives the remaining attempts and getLevel gives the device state.
        StatusElementHandler statusHandler = new ParameterHandler(2);

        validResult = super.sendRequest(requestDocument, statusHandler);
        // When the server answers but does not accept the code, AttemptsLeft is stored and the
        // adapter gets code 2. DeviceState is written only when the check passes.
        if (validResult && (!statusHandler.isEnabled())) {
            params.putInt("AttemptsLeft", statusHandler.getPosition());
        }

        if (validResult && statusHandler.isEnabled()) {
            params.putInt("DeviceState", statusHandler.getLevel());
            taskAdapter = new BundleNotifyTask(this, 1, 199);
        } else {
            taskAdapter = new BundleNotifyTask(this, 2, 199);
        }

        // Отправка адаптера задачи к вызвавшей задачу активности.
        taskAdapter.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
    }

    /**
     * Метод, проверяющий код, полученный посредством SMS сообщения.
     */
    private void checkSmsCode() {
        AsyncTaskBase taskAdapter;

        String authCode = params.getString("CODE");
        if (profile.getCard().isSignEnabled()) {
            authCode = SignBundleFactory.signCode(authCode,
                    profile.getSession().getSession(),
                    params.getBundle("SIGN_PARAMS"));
        }
        // Добавление параметра.
        super.addParam("c", authCode);

        boolean validResult;
        Document requestDocument = super.createRequest(this.actionType, "code", "send");

        Element uElement = requestDocument.createElement("u");
        uElement.setTextContent(params.getString("AuthProfileUID", ""));

        requestDocument.getDocumentElement().appendChild(uElement);

        // The flow is the same as in checkEtokenCode; only the status source differs, here a
        // SignedDataParser in mode 2.
        StatusElementHandler statusHandler = new SignedDataParser(2);

        validResult = super.sendRequest(requestDocument, statusHandler);
        if (validResult && (!statusHandler.isEnabled())) {
            params.putInt("AttemptsLeft", statusHandler.getPosition());
        }

        if (validResult && statusHandler.isEnabled()) {
            params.putInt("DeviceState", statusHandler.getLevel());
            taskAdapter = new BundleNotifyTask(this, 1, 199);
        } else {
            taskAdapter = new BundleNotifyTask(this, 2, 199);
        }

        // Отправка адаптера задачи к вызвавшей задачу активности.
        taskAdapter.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
    }

    @Override
    public void run() {
        // An ActionID that matches no case posts no adapter at all, but the finally block still
        // removes the task.
        try {
            // Выбор способа реализации задачи.
            switch (this.actionId) {
                case "GET_CRYPTO_PROFILES":
                case "GET_ELBETOR_PROFILE":
                    // Получение списка криптопрофилей клиента.
                    getCryptoProfiles();
                    break;
                case "BIND_REQUEST":
                case "UNBIND_REQUEST":
                    // Выполнение привязки/отвязки устройства.
                    bindOrUnbindDevice();
                    break;
                case "REQUEST_SMS_CODE":
                    // Выполнение получения кода с помощью SMS.
                    requestSmsCode();
                    break;
                case "REQUEST_ETOKEN_CODE":
                    // Выполнение получения кода с ЭП токена.
                    requestEtokenCode();
                    break;
                case "CHECK_SMS_CODE":
                    // Выполнение проверки кода, полученного посредством SMS сообщения.
                    checkSmsCode();
                    break;
                case "CHECK_ETOKEN_CODE":
                    // Выполнение проверки кода, полученного с ЭП токена.
                    checkEtokenCode();
                    break;
                case "CHANGE_AUTH_CODE_PUSH_STATE":
                    // Меняем статус под апи подтверждения
                    changeAuthCodePushState();
                    break;
            }
        } catch (Exception ex) {
            // Оповещение о неуспешном выполнении задачи.
            AsyncTaskBase taskAdapter = new BundleNotifyTask(this, 2, 199);
            taskAdapter.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
        } finally {
            // Removal runs after any step and after the failure adapter, so the request manager
            // releases the task on every path.
            AppServices.getRequestManager().remove(this);
        }
    }

}
