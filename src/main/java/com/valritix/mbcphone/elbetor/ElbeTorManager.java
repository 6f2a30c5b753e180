package com.valritix.mbcphone.elbetor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.elbetor.LoginPresenter;
import app.elbetor.FingerprintPrefs;
import app.elbetor.ActionBindPresenter;
import app.elbetor.StatefulView;
import app.elbetor.keys.ElbeTorKeyEntry;
import app.elbetor.keys.KeyInfo;
import app.elbetor.messages.ApiError;
import app.elbetor.messages.ErrorCallback;
import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.KeyArrayCallback;

import com.valritix.mbcphone.activities.RegisterPCKeyActivity;
import com.valritix.mbcphone.activities.ShareFileActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.widget.binding.BindStrategy;
import com.altatro.elbetor.sdk.PCQRScannerActivity;
import com.altatro.elbetor.sdk.ElbeTor;
import com.altatro.elbetor.sdk.KeyBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one ElbeTor and one FingerprintPrefs for the client, and picks the online or offline
 * presenters from a setting.
 */
public class ElbeTorManager {

    public enum AuthMethod {
        /** Без пароля. */
        WITHOUT_PASSWORD,
        /** Пароль пользователя. */
        USER_PASSWORD,
        /** Биометрия (например, отпечаток пальца). */
        FINGERPRINT
    }

    public interface KeyCheckCallback {
        void onKeyReady(ElbeTorKeyEntry keyEntry);

        void onKeyError(String errors);
    }

    public interface KeysLoadedCallback {
        void onKeysLoaded(List<KeyInfo> keys);
    }

    private final MBSClient client;
    private final ElbeTor elbeTor;
    private final FingerprintPrefs fingerprintStore;

    public ElbeTorManager(MBSClient client) {
        this.client = client;
        elbeTor = new ElbeTor(client);
        fingerprintStore = new FingerprintPrefs(client);
    }

    private void syncRegisteredKeys() {
        elbeTor.getKeys(new KeyArrayCallback() {
            @Override
            public void onEntries(com.altatro.elbetor.sdk.KeyInfo[] keys) {
                for (int i = 0; i < keys.length; i++) {
                    com.altatro.elbetor.sdk.KeyInfo k = keys[i];
                    // The outcome of each per-key call is ignored. Both callbacks are empty.
                    elbeTor.validateKey(k.getRecordId(), new ErrorCallback() {
                        @Override
                        public void onError(ErrorMessage errorMessage) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Преобразование ошибки в текст.
     *
     * @param error ошибка
     * @return текст ошибки
     */
    public static String formatErrorMessage(ApiError error) {
        StringBuilder sb = new StringBuilder();
        // With code 3 and non-empty details, only the details are shown. For example, message
        // "Error" with details "Timeout" gives "Timeout" for code 3 and "Error\nTimeout"
        // otherwise. Empty details give the message alone.
        if (error.getErrorCode() == 3 && !TextUtils.isEmpty(error.getDetails())) {
            // для этого кода выводятся только детали
        } else {
            sb.append(error.getMessage());
        }
        if (!TextUtils.isEmpty(error.getDetails())) {
            // The separator is added only after earlier text, so code 3 output has no leading
            // newline.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(error.getDetails());
        }
        return sb.toString();
    }

    /**
     * Resume and pause for these three activities do not reach resumeSession and pauseSession.
     */
    private boolean isAllowedActivity(Activity activity) {
        // исключаем активности регистрации ключа, обмена файлами и сканера QR
        return !(activity instanceof RegisterPCKeyActivity
                || activity instanceof ShareFileActivity
                || activity instanceof PCQRScannerActivity);
    }

    public void initialize() {
        // Fingerprint entries and their IV are cleared only when no key is stored, since a stored
        // fingerprint key opens only with them.
        if (!isAvailable()) {
            fingerprintStore.clearAll();
        }
        syncRegisteredKeys();
    }

    /**
     * Получение презентера/адаптера модели подтверждения операции с помощью ElbeTor
     *
     * @param fragment фрагмент для подтверждения операции
     * @return адаптер модели для подтверждения операции
     */
    public StatefulView createPresenter(BaseFragment fragment, Bundle savedState) {
        ClientProfile profile = client.getForegroundState().getClientProfile();
        // The mode is read on every call, so a changed setting affects the next presenter created.
        if (isOnlineMode()) {
            return new LoginPresenter(fragment, profile, savedState);
        }
        return new PCOfflineAuthPresenter(fragment, profile, savedState);
    }

    public BindStrategy createBindPresenter(BaseFragment fragment, Bundle savedState, int flags) {
        ClientProfile profile = client.getForegroundState().getClientProfile();
        if (isOnlineMode()) {
            return new ActionBindPresenter(fragment, profile, savedState, flags);
        }
        return new PCOfflineBindPresenter(fragment, profile, savedState, flags);
    }

    /**
     * Проверка существования ключа
     * @param alias ключ
     * @param callback коллбек проверки ключа
     */
    public void checkKey(String alias, final KeyCheckCallback callback) {
        elbeTor.getKeys(new KeyArrayCallback() {
            @Override
            public void onEntries(com.altatro.elbetor.sdk.KeyInfo[] keys) {
                // exists is reassigned for each key and the loop stops at the first match. It
                // therefore ends true only if a key matched, and only that first match is loaded.
                // An empty array reports key-not-found.
                boolean exists = false;
                for (com.altatro.elbetor.sdk.KeyInfo key : keys) {
                    // A null alias never matches, because equals(null) is false.
                    exists = key.getUserId().equals(alias);
                    if (exists) {
                        loadKey(key.getRecordId(), callback);
                        break;
                    }
                }
                if (!exists) {
                    callback.onKeyError(client.getString(R.string.pctransaction_key_not_found));
                }
            }
        });
    }

    public ElbeTor getElbeTor() {
        return elbeTor;
    }

    /**
     * Текущий режим операций (оффлайн или онлайн?)
     * @return true в онлайн-режиме
     */
    public boolean isOnlineMode() {
        // Online only when the setting is exactly "1". A missing setting or any other value means
        // offline.
        return "1".equals(client.getAppServices().getFunctionalitySettings().getSetting("ElbeTor", FunctionalitySettings.SettingKey.PC_ONLINE_MODE.toString()));
    }

    /**
     * Загрузка ключа
     * @param recordId идентификатор ключа
     * @param callback коллбек загрузки ключа
     */
    public void loadKey(String recordId, KeyCheckCallback callback) {
        KeyBase key = elbeTor.getKey(recordId);
        if (key != null) {
            ElbeTorKeyEntry keyEntry = new ElbeTorKeyEntry(key.getUserId());
            keyEntry.setKey(key);
            Set<String> fingerprintKeys = fingerprintStore.getFingerprintKeys();
            // Keys listed in the fingerprint store skip the submitPassword call and report FINGERPRINT at
            // once.
            if (fingerprintKeys != null && fingerprintKeys.contains(key.getUserId())) {
                keyEntry.setCertificate(AuthMethod.FINGERPRINT);
                callback.onKeyReady(keyEntry);
            } else {
                // The outcome of submitPassword decides the method: onError gives USER_PASSWORD, and onSuccess
                // gives WITHOUT_PASSWORD and also sets the name.
                key.submitPassword(key.getUserId(), new ErrorCallback() {
                    @Override
                    public void onError(ErrorMessage errorMessage) {
                        keyEntry.setCertificate(AuthMethod.USER_PASSWORD);
                        callback.onKeyReady(keyEntry);
                    }

                    @Override
                    public void onSuccess() {
                        keyEntry.setCertificate(AuthMethod.WITHOUT_PASSWORD);
                        keyEntry.setName(key.getUserId());
                        callback.onKeyReady(keyEntry);
                    }
                });
            }
        } else {
            // A null key is reported through onKeyError with the record id.
            callback.onKeyError(client.getString(R.string.pckey_load_error, recordId));
        }
    }

    /**
     * Проверка на существование ключа на основе идентификатора пользователя (номера ключа)
     * @param keys Список идентификаторов для проверки
     * @param keyLoadedCallback callback на существование ключа
     */
    public void loadKeys(Map<String, KeyInfo> keys, final KeysLoadedCallback keyLoadedCallback) {
        // A null or empty map reports null rather than an empty list. A non-empty map with no
        // matches reports an empty list.
        if (keys != null && keys.size() > 0) {
            elbeTor.getKeys(new KeyArrayCallback() {
                @Override
                public void onEntries(com.altatro.elbetor.sdk.KeyInfo[] elbeTorKeys) {
                    List<KeyInfo> resultList = new ArrayList<>();
                    for (int i = 0; i < elbeTorKeys.length; i++) {
                        com.altatro.elbetor.sdk.KeyInfo sdkKey = elbeTorKeys[i];
                        // SDK keys are matched by getUserId() against the map keys. The result follows the
                        // SDK array order, and map entries without a match are left out.
                        KeyInfo pair = keys.get(sdkKey.getUserId());
                        if (pair != null) {
                            pair.setKeyDetails(sdkKey);
                            resultList.add(pair);
                        }
                    }
                    keyLoadedCallback.onKeysLoaded(resultList);
                }
            });
        } else {
            keyLoadedCallback.onKeysLoaded(null);
        }
    }

    public void onActivityResumed(Activity activity) {
        if (isAllowedActivity(activity)) {
            elbeTor.resumeSession();
        }
    }

    public void onActivityPaused(Activity activity) {
        if (isAllowedActivity(activity)) {
            elbeTor.pauseSession();
        }
    }

    public void stop() {
        elbeTor.stopApp();
    }

    /** True once a PayControl key is stored on this device. */
    public boolean isAvailable() {
        return elbeTor.getKeyCount() > 0;
    }

    /**
     * True when the bank offers PayControl: its settings carry the PayControl group. The sign-in
     * screens then show the button that scans a key's activation QR code.
     */
    public boolean isEnabled() {
        FunctionalitySettings settings = client.getAppServices().getFunctionalitySettings();
        return settings != null && settings.getSetting("ElbeTor", FunctionalitySettings.SettingKey.PC_ONLINE_MODE.toString()) != null;
    }

    /** Forgets the fingerprint entries on a full wipe. */
    public void clear() {
        fingerprintStore.clearAll();
    }

    /** The menu's name for {@link #isEnabled()}. */
    public boolean isActive() {
        return isEnabled();
    }

}
