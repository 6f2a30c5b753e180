/*
 * Tracks push messages for the app and ties the current activity to three bound services: device
 * registration, message handling and push settings. registerActivity stores the activity as the
 * shared context, binds the services and registers local broadcast receivers. unregisterActivity
 * undoes all of this and clears the context. Incoming pushes go into received, go into
 * activeMessages when they can be shown on the current screen, and are sent to the message
 * service; messages that could not be sent wait in pendingMessages until a connection flushes
 * them. Whether a channel is available depends on server settings, session version info and user
 * settings, and the stored push ids decide which channels count as bound.
 */
package com.valritix.mbcphone.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.auth2.LoginView;
import app.form.schema.PushSettings;
import app.form.schema.PushSettingsProvider;
import app.services.PushServiceHelper;
import app.services.PushSettingsReader;
import app.state.ControlState;
import app.state.Notifier;
import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.PushMessageUi;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.activities.PushSettingsActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.PushListFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ServerSettings;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushManager implements PushListFragment.PushActionListener, PushSettingsProvider {
    /**
     * Request code sent to the settings service to load the push settings; the service's reply is
     * dispatched by PushSettingsConnection's handler.
     */
    private static final int ACTION_REQUEST_SETTINGS = 1;

    private final MBSClient app;
    /**
     * Every push passed to addReceived, shown or not; only removeMessage takes entries out.
     */
    private final List<PushMessage> received;
    /**
     * Messages the message service could not take yet; addPending appends here, and the same list
     * is handed to each new PushMessageConnection for flushing.
     */
    private final List<PushMessage> pendingMessages;
    /**
     * The received pushes that are displayable on the registered screen; it is cleared on unbind
     * and rebuilt from received on bind.
     */
    private final List<PushMessage> activeMessages;
    /**
     * Shared between the registration callbacks and callers of getControlState; fed from the
     * notification permission on connect and from the registration result.
     */
    private final ControlState controlState;
    private final PushSettingsReader settingsReader;

    /**
     * The activity passed to the last registerActivity that met the binding conditions, or null
     * after unregisterActivity; receivers, isDisplayable and the action handlers all act on it.
     */
    private Context context;
    private ActivityServiceConnection activityConnection;
    private PushMessageConnection messageConnection;
    private PushSettingsConnection settingsConnection;

    /**
     * A single listener object that is given to each new PushMessageConnection.
     */
    private final PushMessageConnection.PushMessageListener messageListener = this::onMessage;

    public PushManager(MBSClient application) {
        app = application;
        received = new ArrayList<>();
        pendingMessages = new ArrayList<>();
        activeMessages = new ArrayList<>();
        controlState = new ControlState();
        settingsReader = new PushSettingsReader(application);
    }

    private final ActivityServiceConnection.ConnectionListener connectionListener = new ActivityServiceConnection.ConnectionListener() {
        @Override
        public void onConnected(Activity activity) {
            // The permission is read again on every connection, so a change made in system
            // settings is picked up when the next screen binds.
            controlState.update(NotificationManagerCompat.from(activity).areNotificationsEnabled());
            controlState.setVisible(false);

            // A pending control change is sent only on non-login screens, or once the LoginView
            // reports isLoginFormOpened.
            if ((!(activity instanceof LoginView) || (activity instanceof LoginView && ((LoginView) activity).isLoginFormOpened())) && controlState.isPendingChange() && !controlState.isVisible()) {
                activityConnection.requestRegistration();
            }
        }

        @Override
        public void onRegistered(Activity activity, String registrationResult, String warningText) {
            // Only the exact string "1" counts as confirmed; null or any other value leaves the
            // control unconfirmed.
            controlState.setConfirmed("1".equals(registrationResult));
            controlState.setLabel(warningText);
            controlState.setVisible(true);

            if (activity instanceof LoginView) {
                LoginView loginView = (LoginView) activity;
                // A login screen whose form is not open yet retries its start-up once registration
                // succeeds.
                if (!loginView.isLoginFormOpened()) {
                    loginView.retryInitIfLoading();
                }
            }

            // The push settings are requested only on the home screen, or on a ready non-push
            // screen, and only with the settings service bound.
            if ((PushMessageUi.isOnHomeScreen(context) || app.isForegroundReady() && PushMessageUi.isNotPushScreen(activity))
                    && settingsConnection != null
                    && controlState.isPendingChange()) {
                settingsConnection.sendMessage(ACTION_REQUEST_SETTINGS, null);
            }

            // runOnUiThread posts the work when the callback is on another thread, or runs it at
            // once on the UI thread.
            if (PushMessageUi.canShowPushNotice(activity)) {
                activity.runOnUiThread(() -> handlePending(activity));
            }
        }

        @Override
        public void onRegistrationFailed(Activity activity, String message) {
            if (activity instanceof LoginView) {
                LoginView loginView = (LoginView) activity;
                // On a login screen whose form is not open yet, the message joins the start-up
                // errors instead of showing as a toast.
                if (!loginView.isLoginFormOpened()) {
                    loginView.addInitError(message);
                    return;
                }
            }

            activity.runOnUiThread(() -> showToast(activity, message));
        }

        private static void handlePending(Activity activity) {
            PushMessageUi.handlePendingPush((AppCompatActivity) activity);
        }

        private static void showToast(Activity activity, String message) {
            DialogUtils.showToast(activity, message);
        }
    };

    private final PushSettingsConnection.Listener settingsListener = new PushSettingsConnection.Listener() {
        @Override
        public void onConnected(Activity activity) {
            // On the home screen, with no current control value yet, the service is asked for the
            // push settings.
            if (PushMessageUi.isOnHomeScreen(activity) && !controlState.hasCurrentValue()) {
                settingsConnection.sendMessage(ACTION_REQUEST_SETTINGS, null);
            }
        }

        @Override
        public void onSettingsLoaded(Activity activity) {
            if (PushMessageUi.canShowPushNotice(activity)) {
                activity.runOnUiThread(() -> handlePending(activity));
            }
        }

        @Override
        public void onSaved(Activity activity) {
            activity.runOnUiThread(() -> showSaved(activity));
        }

        @Override
        public void onFailed(Activity activity, String message) {
            activity.runOnUiThread(() -> showFailed(activity, message));
        }

        @Override
        public void onSettingsLoadFailed(Activity activity, String message) {
            // Before the app is foreground-ready, a load failure is dropped without any message.
            if (app.isForegroundReady()) {
                activity.runOnUiThread(() -> showToast(activity, message));
            }
        }

        private static void handlePending(Activity activity) {
            PushMessageUi.handlePendingPush((AppCompatActivity) activity);
        }

        private static void showToast(Activity activity, String message) {
            DialogUtils.showToast(activity, message);
        }

        private static void showSaved(Activity activity) {
            DialogUtils.showToast(activity, activity.getString(R.string.push_settings_successfully_changed));
        }

        private static void showFailed(Activity activity, String message) {
            DialogUtils.showToast(activity, message);
            // Only PushSettingsActivity has switches to refresh; other screens get the toast
            // alone.
            if (activity instanceof PushSettingsActivity)
                ((PushSettingsActivity) activity).refreshSwitches();
        }
    };

    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context nouse, Intent intent) {
            // The same three keys name the channels in the maps built by getEnabledPushSettings
            // and getPushSettingsToBind.
            String pushId = intent.getStringExtra("UsualPush");
            String pcPushId = intent.getStringExtra("PCPush");
            String chatPushId = intent.getStringExtra("ChatPush");
            // The error text is built before branching: it is shown in full when all ids are
            // empty, or as a toast after a successful save when it is not empty.
            String errorMessage = PushMessageUi.buildErrorText(context, pushId, pcPushId, chatPushId);
            if (TextUtils.isEmpty(pushId) && TextUtils.isEmpty(pcPushId) && TextUtils.isEmpty(chatPushId)) {
                PushMessageUi.showPushText(context, errorMessage);
            } else {
                try {
                    app.getForegroundState().saveServerSettings(pushId, pcPushId, chatPushId);
                    // Registration is requested only for a usual or PC id; with only a chat id,
                    // the context is cast to LoginView and its start-up is retried.
                    if (!TextUtils.isEmpty(pushId) || !TextUtils.isEmpty(pcPushId)) {
                        if (activityConnection != null && activityConnection.isConnected()) {
                            activityConnection.requestRegistration();
                        } else {
                            // The registration service is not bound, so the user is told the
                            // device is not registered.
                            PushMessageUi.showPushText(context, PushMessageUi.getDeviceNotRegisteredText(context));
                        }
                    } else {
                        ((LoginView) context).retryInitIfLoading();
                    }

                    if (!TextUtils.isEmpty(errorMessage)) {
                        DialogUtils.showToast(context, errorMessage);
                    }
                } catch (Exception e) {
                    errorMessage = PushMessageUi.getRegistrationFailedText(context);
                    PushMessageUi.showPushText(context, errorMessage);
                }
            }
        }
    };

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context nouse, Intent intent) {
            // Each broadcast push starts as RECEIVED; addReceived may then switch a fraud push to
            // AUTH_REQUIRED.
            PushMessage push = new PushMessage(intent.getExtras(), PushMessage.DeliveryState.RECEIVED);
            addReceived(push);
            dispatchMessage(push);
            // The list is refreshed only when a screen is registered and the push can be shown on
            // it.
            if (context != null && isDisplayable(push)) {
                PushMessageUi.refreshPushList((AppCompatActivity) context);
            }
        }
    };

    private final BroadcastReceiver deletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context nouse, Intent intent) {
            // The application context is used, so the toast does not need a registered screen.
            String message = app.getString(R.string.cm_on_delete_messages_text);
            DialogUtils.showToast(app.getApplicationContext(), message);
        }
    };

    /**
     * Called through messageListener by the message connection; unlike pushReceiver it stores
     * nothing and only refreshes the list.
     */
    private void onMessage(PushMessage push) {
        if (context != null && isDisplayable(push)) {
            PushMessageUi.refreshPushList((AppCompatActivity) context);
        }
    }

    public void updatePushOn(boolean enabled) {
        // The settings come from the app services but are saved through the user session; any
        // exception is swallowed, so the caller gets no sign of failure.
        try {
            ServerSettings settings = app.getAppServices().getServerSettings();
            settings.setPushOn(enabled);
            app.getUserSession().saveServerSettings(settings);
        } catch (Exception ignored) {
        }
    }

    public boolean sendSettingsMessage(String settings) {
        // Returns false when the settings service is not bound, and also when its sendMessage
        // returns false.
        return settingsConnection != null && settingsConnection.sendMessage(4, settings);
    }

    public void registerActivity(final Activity activity) {
        boolean authActivity = activity instanceof AuthActivity;
        // The token receiver is registered on every AuthActivity, whether or not any push channel
        // is available.
        if (authActivity) {
            registerTokenReceiver((AuthActivity) activity);
        }

        // && binds before ||: any AuthActivity qualifies, and so does any screen where some
        // channel is available and some available channel has an id. Example: usual available
        // without an id and PC unavailable gives false on other screens.
        if (authActivity || hasAnyPushAvailable() && hasAnyPushChannel()) {
            this.context = activity;
            bindActivityConnection(activity);
            registerPushReceiver(activity);
            bindMessageConnection(activity);
            // This is the same screen test onRegistered uses before requesting settings. The
            // settings service is bound only for usual push with a registered id.
            if (isUsualPushAvailable() && hasUsualPush() && (PushMessageUi.isOnHomeScreen(context) || app.isForegroundReady() && PushMessageUi.isNotPushScreen(activity))) {
                bindSettingsConnection(activity);
            }
        }

        // The deleted-messages receiver depends only on availability, so it can be registered even
        // when no connection was bound above.
        if (hasAnyPushAvailable()) {
            registerDeletedReceiver(activity);
        }
    }

    public void unregisterActivity(Activity activity) {
        // Everything is torn down without checks, because each unbind helper skips a null
        // connection; afterwards every connection field and the context are null.
        if (activity instanceof AuthActivity) {
            unregisterTokenReceiver((AuthActivity) activity);
        }
        unbindActivityConnection(activity);
        unregisterPushReceiver(activity);
        unbindMessageConnection(activity);
        unbindSettingsConnection(activity);
        unregisterDeletedReceiver(activity);
        this.context = null;
    }

    public boolean isPushServiceRunning() {
        return PushServiceHelper.isPushServiceRunning(app);
    }

    public void restartPush() {
        PushServiceHelper.restartPush(app);
    }

    public boolean initPushService() {
        return PushServiceHelper.initPush(app, this);
    }

    public boolean hasAnyPushAvailable() {
        try {
            // isPcPushAvailable has no exception handling of its own, so its exceptions end here
            // as false.
            return isUsualPushAvailable()
                    || isPcPushAvailable();
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isUsualPushAvailable() {
        try {
            // Three things must all hold: the server's pushOn flag, the managepush version entry,
            // and enabled common user settings. Any exception counts as unavailable.
            boolean serverSetting = app.getAppServices().getServerSettings().isPushOn() && isManagePushBound();
            PushSettings userSettings = settingsReader.getCommonPushSettings();
            boolean userSetting = userSettings != null && userSettings.isEnabled();
            return serverSetting && userSetting;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isPcPushAvailable() {
        // Unlike isUsualPushAvailable, this does not catch exceptions; hasAnyPushAvailable and
        // needsPushBinding catch them.
        return app.getElbeTor().isAvailable()
                && settingsReader.getElbeTorSettings() != null
                && settingsReader.getElbeTorSettings().isEnabled();
    }

    public boolean isChatAvailable() {
        // Because this returns false, every chat branch in this class adds nothing.
        return false;
    }

    public boolean needsPushBinding() {
        try {
            // True when some available channel has no stored id. Example: the usual channel is
            // available with an empty id, so this is true even if PC is fully bound; exceptions
            // give false.
            boolean pushMissing = !hasUsualPush() && isUsualPushAvailable();
            boolean pcMissing = !hasPcPush() && isPcPushAvailable();
            boolean chatMissing = !hasChatPush() && isChatAvailable();
            return pushMissing || pcMissing || chatMissing;
        } catch (Exception ex) {
            return false;
        }
    }

    public Map<String, PushSettings> getEnabledPushSettings() {
        // Returns null without a foreground state or session; otherwise returns a map, possibly
        // empty, of the channels that are available, have an id and have enabled settings.
        if (app.getForegroundState() == null || app.getForegroundState().getSession() == null) {
            return null;
        }

        Map<String, PushSettings> enabled = new HashMap<>();

        if (isUsualPushAvailable() && hasUsualPush()) {
            PushSettings settings = settingsReader.getCommonPushSettings();
            if (settings != null && settings.isEnabled()) {
                enabled.put("UsualPush", settings);
            }
        }

        if (isPcPushAvailable() && hasPcPush()) {
            PushSettings settings = settingsReader.getElbeTorSettings();
            if (settings != null && settings.isEnabled()) {
                enabled.put("PCPush", settings);
            }
        }

        if (isChatAvailable() && hasChatPush()) {
            PushSettings settings = settingsReader.getChatSettings();
            if (settings != null && settings.isEnabled()) {
                enabled.put("ChatPush", settings);
            }
        }

        return enabled;
    }

    public Map<String, PushSettings> getPushSettingsToBind() {
        // Unlike getEnabledPushSettings, this includes every available channel with enabled
        // settings, whether or not it has an id. It returns a map only while some channel still
        // lacks an id. Example: usual has an id and PC is available without one, so both are put
        // in.
        if (app.getForegroundState() == null || app.getForegroundState().getSession() == null) {
            return null;
        }

        if (!needsPushBinding()) {
            return null;
        }

        Map<String, PushSettings> settings = new HashMap<>();

        if (isUsualPushAvailable()) {
            PushSettings clientSettings = settingsReader.getCommonPushSettings();
            if (clientSettings != null && clientSettings.isEnabled()) {
                settings.put("UsualPush", clientSettings);
            }
        }

        if (isPcPushAvailable()) {
            PushSettings clientSettings = settingsReader.getElbeTorSettings();
            if (clientSettings != null && clientSettings.isEnabled()) {
                settings.put("PCPush", clientSettings);
            }
        }

        if (isChatAvailable()) {
            PushSettings clientSettings = settingsReader.getChatSettings();
            if (clientSettings != null && clientSettings.isEnabled()) {
                settings.put("ChatPush", clientSettings);
            }
        }

        return settings;
    }

    private boolean isManagePushBound() {
        // Without this version entry in the session, the usual channel is unavailable even when
        // pushOn is set.
        return app.getUserSession().hasVersionInfo("managepush", "bind", "push");
    }

    private boolean hasUsualPush() {
        return !TextUtils.isEmpty(usualPushId());
    }

    public String usualPushId() {
        // Never returns null: missing settings or a missing id give "", which hasUsualPush reads
        // as no id; pcPushId and chatPushId follow the same rule.
        ServerSettings settings = app.getAppServices().getServerSettings();
        String pushId = settings != null ? settings.getPushId() : null;
        return pushId == null ? "" : pushId;
    }

    private boolean hasPcPush() {
        return !TextUtils.isEmpty(pcPushId());
    }

    public String pcPushId() {
        ServerSettings settings = app.getAppServices().getServerSettings();
        String pushId = settings != null ? settings.getPcPushId() : null;
        return pushId == null ? "" : pushId;
    }

    private boolean hasChatPush() {
        return !TextUtils.isEmpty(chatPushId());
    }

    public String chatPushId() {
        ServerSettings settings = app.getAppServices().getServerSettings();
        String pushId = settings != null ? settings.getChatPushId() : null;
        return pushId == null ? "" : pushId;
    }

    private boolean hasAnyPushChannel() {
        // && binds before ||, so this is true when at least one channel is both available and has
        // an id.
        return isUsualPushAvailable() && hasUsualPush()
                || isPcPushAvailable() && hasPcPush()
                || isChatAvailable() && hasChatPush();
    }

    public void onNotificationRead(Bundle notification) {
        // A push opened from a notification takes the same store-and-dispatch path as a broadcast
        // push, but starts as NOTIFICATION_READ.
        PushMessage push = new PushMessage(notification, PushMessage.DeliveryState.NOTIFICATION_READ);
        addReceived(push);
        dispatchMessage(push);
    }

    private void dispatchMessage(PushMessage push) {
        // Only pushes that pass all four tests go to the service: not INFO, with a message id, not
        // AUTH_REQUIRED, and not a CODE still in RECEIVED. A fraud push held as AUTH_REQUIRED is
        // not sent here; processPendingFraud queues it later.
        boolean system = push.getType() != PushMessage.MessageType.INFO;
        boolean identified = push.hasMessageId();
        boolean authReq = push.getState() != PushMessage.DeliveryState.AUTH_REQUIRED;
        boolean pcRcvd = !(push.getType() == PushMessage.MessageType.CODE && push.getState() == PushMessage.DeliveryState.RECEIVED);
        if (system && identified && authReq && pcRcvd) {
            boolean sent = messageConnection != null && messageConnection.sendMessage(push);
            // A null connection or a failed send both leave the push in pendingMessages.
            if (!sent) {
                addPending(push);
            }
        }
    }

    /**
     * Needs messageConnection and context to be set; checkPendingPush calls it while holding the
     * manager's lock.
     */
    private void processPendingFraud() {
        for (PushMessage push : activeMessages) {
            boolean fraud = push.getType() == PushMessage.MessageType.FRAUD;
            boolean identified = push.hasMessageId();
            boolean seen = push.isRead();
            boolean waiting = push.getState() == PushMessage.DeliveryState.AUTH_REQUIRED
                    || push.getState() == PushMessage.DeliveryState.DELAYED;
            // Unread fraud pushes with an id that are AUTH_REQUIRED or DELAYED are released as
            // RECEIVED and queued, and the flush below then sends the queue.
            if (fraud && identified && !seen && waiting) {
                push.setState(PushMessage.DeliveryState.RECEIVED);
                addPending(push);
            }
        }

        messageConnection.flushPending();

        // The list is refreshed only when the push list dialog is not already showing.
        if (!DialogUtils.isDialogShowing((AppCompatActivity) context, PushListFragment.TAG)) {
            PushMessageUi.refreshPushList((AppCompatActivity) context);
        }
    }

    @Override
    public void onPushAction(PushMessage push) {
        // PushMessageUi picks the action from the current screen and the push. Every branch except
        // RECEIVE_AUTH_CODE removes the push from both lists before acting.
        switch (PushMessageUi.resolveActionType(context, push)) {
            case RECEIVE_AUTH_CODE:
                // The push stays in the lists, marked USER_READ, and is reported to the service or
                // queued.
                push.setState(PushMessage.DeliveryState.USER_READ);

                if (!messageConnection.sendMessage(push)) {
                    addPending(push);
                }
                break;
            case ENTER_AUTH_CODE:
                removeMessage(push);
                ((Notifier) context).enterAuthCode(push.getPayload().getString(PushMessage.BundleKey.AUTH_CODE.name()));
                break;
            case CONFIRM_PC_TRANSACTION:
                removeMessage(push);
                String keyId = push.getPayload().getString(PushMessage.BundleKey.PC_KEY_ID.name());
                String transactionId = push.getPayload().getString(PushMessage.BundleKey.PC_TRANSACTION_ID.name());
                Intent intent = new Intent(context, ConfirmPCTransactionActivity.class);
                intent.putExtra("PC_KEY_ID", keyId);
                intent.putExtra("PC_TRANSACTION_ID", transactionId);
                context.startActivity(intent);
                break;
            case CONFIRM_FRAUD_DOC:
                removeMessage(push);
                String docId = push.getPayload().getString(PushMessage.BundleKey.FRAUD_DOC_ID.name());
                String docType = push.getPayload().getString(PushMessage.BundleKey.FRAUD_DOC_TYPE.name());
                // The bottom sheet opens the document in VIEW mode, with docType passed along.
                Bundle args = new Bundle(2);
                args.putString("ActionID", "VIEW");
                args.putString("BankRecordID", docId);
                FieldUtils.showFormBottomSheet((AppCompatActivity) context, args, docType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPushDismissed(PushMessage push) {
        // An INFO push with an id is reported to the service or queued before it is removed below.
        switch (push.getType()) {
            case INFO: {
                if (push.hasMessageId()) {
                    if (!messageConnection.sendMessage(push)) {
                        addPending(push);
                    }
                }
                break;
            }
            case FRAUD: {
                // True when the push is AUTH_REQUIRED, has an id, and is unread or complete. Such
                // a push becomes DELAYED and leaves activeMessages but stays in received, so
                // processPendingFraud can release it later.
                if (push.getState() == PushMessage.DeliveryState.AUTH_REQUIRED
                        && push.hasMessageId() && (!push.hasMessageId() || !push.isRead() || push.isComplete())) {
                    push.setState(PushMessage.DeliveryState.DELAYED);
                    activeMessages.remove(push);
                    return;
                }
            }
            break;
        }

        // Every other case drops the push from received and activeMessages.
        removeMessage(push);
    }

    public boolean requestRegistration() {
        // Returns false while no registration connection is bound.
        return activityConnection != null && activityConnection.requestRegistration();
    }

    public List<PushMessage> getActiveMessages() {
        // Returns the live list itself, so callers see later additions and removals.
        return activeMessages;
    }

    public ControlState getControlState() {
        return controlState;
    }

    public void flushPendingMessages() {
        // Does nothing while the message service is not bound; otherwise the shared list is handed
        // over again before the flush.
        if (messageConnection == null) {
            return;
        }

        messageConnection.setPendingMessages(pendingMessages);
        messageConnection.flushPending();
    }

    public void checkPendingPush() {
        // Synchronized on the manager, and it runs only on the home screen when the banner may be
        // shown.
        synchronized (this) {
            if (!PushMessageUi.isOnHomeScreen(context)) {
                return;
            }

            if (!PushMessageUi.shouldShowHomeBanner(context)) {
                return;
            }

            PushMessageUi.handlePendingPush((AppCompatActivity) context);
            PushMessageUi.checkPendingRegistration((AppCompatActivity) context);
            processPendingFraud();
        }
    }

    private void removeMessage(PushMessage push) {
        // pendingMessages is untouched, so a report that is already queued is still sent.
        received.remove(push);
        activeMessages.remove(push);
    }

    private void bindActivityConnection(Activity activity) {
        activityConnection = new ActivityServiceConnection(activity, connectionListener);
        Intent intent = new Intent(activity, DeviceRegistrationService.class);
        // BIND_AUTO_CREATE starts the registration service when needed; connectionListener
        // receives its callbacks together with this activity.
        activity.bindService(intent, activityConnection, Context.BIND_AUTO_CREATE);

    }

    private void unbindActivityConnection(Activity activity) {
        if (activityConnection != null) {
            activity.unbindService(activityConnection);
        }
        // The field is cleared even when it is already null, so requestRegistration returns false
        // afterwards.
        activityConnection = null;
    }

    private void bindMessageConnection(Activity activity) {
        messageConnection = new PushMessageConnection(activity, messageListener);
        // The pending list is attached before binding, so messages queued while unbound can be
        // flushed through this connection.
        messageConnection.setPendingMessages(pendingMessages);
        Intent intent = new Intent(activity, PushHandlingService.class);
        activity.bindService(intent, messageConnection, Context.BIND_AUTO_CREATE);
        // The context is set before this runs, so the list is rebuilt for the new screen.
        rebuildActiveList();
        PushMessageUi.refreshPushList((AppCompatActivity) activity);
    }

    private void unbindMessageConnection(Activity activity) {
        if (messageConnection != null) {
            activity.unbindService(messageConnection);
        }
        messageConnection = null;
        // The active list and the push list dialog belong to the screen that is leaving; the next
        // bind rebuilds them.
        activeMessages.clear();
        DialogUtils.removeFragment((AppCompatActivity) activity, PushListFragment.TAG);
    }

    private void bindSettingsConnection(Activity activity) {
        settingsConnection = new PushSettingsConnection(activity, settingsListener);
        Intent intent = new Intent(activity, PushSettingsService.class);
        activity.bindService(intent, settingsConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindSettingsConnection(Activity activity) {
        if (settingsConnection != null) {
            activity.unbindService(settingsConnection);
        }
        settingsConnection = null;
    }

    private void rebuildActiveList() {
        // Rebuilt from received on each bind. A fraud push that arrives before the app is
        // foreground-ready, and is not DELAYED, becomes AUTH_REQUIRED, so the pending branch of
        // isDisplayable shows it.
        activeMessages.clear();

        for (PushMessage msg : received) {
            if (msg.getType() == PushMessage.MessageType.FRAUD
                    && !app.isForegroundReady()
                    && msg.getState() != PushMessage.DeliveryState.DELAYED) {
                msg.setState(PushMessage.DeliveryState.AUTH_REQUIRED);
            }
            if (isDisplayable(msg)) {
                activeMessages.add(msg);
            }
        }
    }

    private boolean isDisplayable(PushMessage push) {
        // A FRAUD push shows on the home screen, shows while held as AUTH_REQUIRED before the app
        // is ready, or shows once ready on a screen that is not a Notifier. Example: the app is
        // ready and the screen is a Notifier other than home, so this returns false.
        switch (push.getType()) {
            case FRAUD:
                boolean pending = !app.isForegroundReady() && push.getState() == PushMessage.DeliveryState.AUTH_REQUIRED;
                if (PushMessageUi.isOnHomeScreen(context) || pending) {
                    return true;
                }
                if (app.isForegroundReady() && !(context instanceof Notifier)) {
                    return true;
                }
                break;
            case INFO:
            case PC: {
                // INFO and PC pushes are hidden only on Notifier screens that are not
                // AuthActivity; with a null context, instanceof is false and they show.
                if (context instanceof Notifier && !(context instanceof AuthActivity)) {
                    return false;
                }
            }
            return true;
            case CODE: {
                // On a Notifier, a code whose timestamp is later than getStartTime() is always
                // shown.
                if (context instanceof Notifier
                        && ((Notifier) context).getStartTime() < push.getTimestamp()) {
                    return true;
                }
                // Otherwise a CODE push follows the same screen rule as INFO and PC.
                if (context instanceof Notifier && !(context instanceof AuthActivity)) {
                    return false;
                }
            }
            return true;
        }
        // Any other type, and a FRAUD push matching no rule, is not shown.
        return false;
    }

    private void addPending(PushMessage push) {
        pendingMessages.add(push);
    }

    private void addReceived(PushMessage push) {
        // A fraud push that arrives before the app is foreground-ready is held as AUTH_REQUIRED;
        // every other push keeps its state.
        push.setState(push.getType() == PushMessage.MessageType.FRAUD && !app.isForegroundReady()
                ? PushMessage.DeliveryState.AUTH_REQUIRED
                : push.getState());
        received.add(push);
        // With no registered screen the push is kept only in received; rebuildActiveList picks it
        // up on the next bind.
        if (context != null && isDisplayable(push)) {
            activeMessages.add(push);
        }
    }

    private void registerTokenReceiver(AuthActivity activity) {
        // These are local broadcasts, so the action names must match the ones the in-app senders
        // use.
        LocalBroadcastManager.getInstance(activity).registerReceiver(tokenReceiver, new IntentFilter("PushToken"));
    }

    private void unregisterTokenReceiver(AuthActivity activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(tokenReceiver);
    }

    private void registerPushReceiver(Activity activity) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(pushReceiver, new IntentFilter("ReceivePush"));
    }

    private void unregisterPushReceiver(Activity activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(pushReceiver);
    }

    private void registerDeletedReceiver(Activity activity) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(deletedReceiver, new IntentFilter("PushMessagesDeleted"));
    }

    private void unregisterDeletedReceiver(Activity activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(deletedReceiver);
    }

    /** An available usual channel that has no push id yet. */
    public boolean isUsualIdMissing() {
        return isUsualPushAvailable() && !hasUsualPush();
    }

    public boolean isPcIdMissing() {
        // Same rule as isUsualIdMissing, for the PC channel.
        return isPcPushAvailable() && !hasPcPush();
    }

    public boolean isChatIdMissing() {
        return isChatAvailable() && !hasChatPush();
    }

    /** Shows the push list on the screen that is registered now. */
    public void showPendingMessages() {
        // instanceof is false for null, so this does nothing when no screen is registered.
        if (context instanceof AppCompatActivity) {
            PushMessageUi.refreshPushList((AppCompatActivity) context);
        }
    }

}
