/*
 * Handles push messaging across several Firebase instances next to the default one. Incoming
 * messages and deletions are sent on as local broadcasts. A new token calls requestTokens. Its
 * TokenRegistrar deletes and re-creates a named FirebaseApp for each configured alias and asks
 * each for a token. Once every alias has answered or failed, it sends one "PushToken" broadcast
 * keyed by alias. applyTokenConfig only initialises instances from the enabled settings, and
 * disableAutoInit turns off every non-default instance and removes it after its token is deleted.
 */
package com.valritix.mbcphone.ms.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import app.form.schema.PushSettingsSource;
import app.form.schema.PushSettings;
import app.form.schema.PushSettingsImpl;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

public class FCMInteractionService extends FirebaseMessagingService {

    private LocalBroadcastManager broadcaster;

    /**
     * Запрос токенов для каналов push-сообщений
     * @param pushSettingsSource Источник настроек каналов push-сообщений
     * @param context Контекст приложения
     */
    public static void requestTokens(PushSettingsSource pushSettingsSource, Context context) {
        new TokenRegistrar(pushSettingsSource, context).start();
    }
    /**
     * Конфигурация каналов push-сообщений.
     *
     * @param pushSettingsSource Данные с настройками экземпляров {@link FirebaseApp}
     */
    public static boolean applyTokenConfig(PushSettingsSource pushSettingsSource, Context context) {
        // Returns false at the first alias that fails, leaving earlier aliases initialised; an
        // alias whose instance already exists also fails, since initializeApp throws for a name in
        // use.
        Map<String, PushSettings> configs = pushSettingsSource.getEnabledPushSettings();
        if (configs == null || configs.isEmpty()) {
            // каналы push-сообщений не настроены
            return false;
        }
        // настроить каналы push-сообщений
        for (Map.Entry<String, PushSettings> cfg : configs.entrySet()) {
            // псевдоним экземпляра приложения
            String alias = cfg.getKey();
            try {
                FirebaseApp.initializeApp(context, TokenRegistrar.toOptions(cfg.getValue()), alias);
            } catch(Exception ex) {
                return false;
            }
        }
        return true;
    }

    // удалить экземпляр после завершения задачи
    private static void deleteInstance(FirebaseApp firebaseApp, Task<Void> created) {
        // Runs when the token deletion finishes, whether or not it succeeded, so the instance is
        // deleted either way.
        firebaseApp.delete();
    }

    /**
     * Отключить автоматическую инициализацию экземпляров {@link FirebaseApp}
     * (кроме экземпляра по умолчанию) и удалить их
     *
     * @param context Применяемый контекст
     */
    public static void disableAutoInit(Context context) {
        // "[DEFAULT]" is the default app's name and is left alone; an exception for one instance
        // is swallowed, so the loop goes on with the rest.
        for (FirebaseApp firebaseApp : FirebaseApp.getApps(context)) {
            if (!"[DEFAULT]".equals(firebaseApp.getName())) {
                try {
                    FirebaseMessaging firebaseMessaging = firebaseApp.get(FirebaseMessaging.class);
                    if (firebaseMessaging != null) {
                        firebaseMessaging.setAutoInitEnabled(false);
                        Task<Void> deleteTask = firebaseMessaging.deleteToken();
                        // Deleting the app waits for the token deletion, which needs that app's
                        // messaging instance.
                        deleteTask.addOnCompleteListener(t -> deleteInstance(firebaseApp, t));
                    }
                } catch(Exception ex) {}
            }
        }
    }

    @Override
    public void onCreate() {
        // The message callbacks below rely on the broadcaster made here.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDeletedMessages() {
        broadcaster.sendBroadcast(new Intent("PushMessagesDeleted"));
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // text, messagetp and subject are always put, as null when absent; messageid only when
        // present.
        Intent intent = new Intent("ReceivePush");
        intent.putExtra("text", message.getData().get("text"));
        if (message.getData().containsKey("messageid"))
            intent.putExtra("messageid", message.getData().get("messageid"));
        intent.putExtra("messagetp", message.getData().get("messagetp"));
        intent.putExtra("subject", message.getData().get("subject"));

        broadcaster.sendBroadcast(intent);
    }

    /**
     * The application object must implement PushSettingsSource, otherwise the cast throws.
     */
    @Override
    public void onNewToken(String token) {
        // инициировать запрос токенов для всех FMS-каналов
        requestTokens((PushSettingsSource) this.getApplication(), getApplicationContext());
    }

    /**
     * One registrar per requestTokens call; configs and pendingTokens carry state across
     * asynchronous token callbacks and are dropped after the broadcast.
     */
    private static class TokenRegistrar {

        private final PushSettingsSource configSource;
        private final LocalBroadcastManager broadcaster;
        private final Context context;

        private Map<String, PushSettings> configs;
        private Map<String, String> pendingTokens;

        TokenRegistrar(PushSettingsSource config, Context context) {
            configSource = config;
            this.context = context;
            broadcaster = LocalBroadcastManager.getInstance(context);
        }

        /**
         * Instances named like a configured alias are deleted so fetchTokens can initialise them
         * afresh under the same name.
         */
        private void deleteStaleInstances() {
            // удалить существующие экземпляры, которые будут настроены заново
            for (FirebaseApp firebaseApp : FirebaseApp.getApps(context)) {
                if (configs.containsKey(firebaseApp.getName())) {
                    try {
                        firebaseApp.delete();
                    } catch(Exception ex) {}
                }
            }
        }

        /**
         * Only PushSettingsImpl values give options; any other type gives null, and fetchTokens
         * passes that on, so a failure for that alias is recorded as a null token.
         */
        static FirebaseOptions toOptions(PushSettings dto) {
            FirebaseOptions.Builder builder = null;
            if (dto instanceof PushSettingsImpl) {
                builder = new FirebaseOptions.Builder()
                    .setApplicationId(((PushSettingsImpl) dto).getAppId())
                    .setApiKey(((PushSettingsImpl) dto).getApiKey())
                    .setDatabaseUrl(((PushSettingsImpl) dto).getDatabaseUrl())
                    .setGcmSenderId(((PushSettingsImpl) dto).getSenderId());
            }
            return builder != null ? builder.build() : null;
        }

        /**
         * synchronized because task callbacks and the catch block in fetchTokens both write
         * pendingTokens; a failed or empty token is stored as null so the alias still counts
         * toward completion.
         */
        private synchronized void onTokenResult(String alias, Task<String> token) {

            String value = null;

            if (token.isSuccessful() && !TextUtils.isEmpty(token.getResult()))
                value = token.getResult();
            pendingTokens.put(alias, value);

            broadcastIfComplete();
        }

        /**
         * Example: with three aliases where one failed, the third answer makes both sizes 3; the
         * intent then carries two extras, and the failed alias is left out.
         */
        private void broadcastIfComplete() {

            if (configs.size() == pendingTokens.size()) {
                // все настройки применены, токены получены
                // (по крайней мере, попытки произведены)
                Intent intent = new Intent("PushToken");
                for (Map.Entry<String, String> entry : pendingTokens.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue()))
                        intent.putExtra(entry.getKey(), entry.getValue());
                }
                // освободить указатель на вспомогательные коллекции - уже не нужны
                configs = null;
                pendingTokens = null;
                broadcaster.sendBroadcast(intent);
            }
        }

        /**
         * Each alias either gets a completion listener or records a null token at once, so each
         * alias adds one entry when its task completes or fails.
         */
        private void fetchTokens() {
            for (Map.Entry<String, PushSettings> entry : configs.entrySet()) {
                String alias = entry.getKey();
                try {
                    FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, toOptions(entry.getValue()), alias);
                    FirebaseMessaging firebaseMessaging = firebaseApp.get(FirebaseMessaging.class);
                    // отключить авто-инициализацию
                    firebaseMessaging.setAutoInitEnabled(false);
                    // запросить токен
                    Task<String> tknFirst = firebaseMessaging.getToken();
                    tknFirst.addOnCompleteListener((one) -> onTokenResult(alias, one));
                } catch(Exception ex) {
                    // зарегистрировать пустой токен
                    synchronized (this) {
                        pendingTokens.put(alias, null);
                        broadcastIfComplete();
                    }
                }
            }
        }

        /**
         * Missing or empty settings end here with no broadcast. pendingTokens is created before
         * fetching because callbacks may arrive while the loop is still running.
         */
        void start() {

            configs = configSource.getPushSettingsToBind();
            if (configs == null || configs.isEmpty()) {
                // каналы push-сообщений не настроены
                return;
            }
            pendingTokens = new HashMap<>(configs.size());

            deleteStaleInstances();
            fetchTokens();
        }
    }

}
