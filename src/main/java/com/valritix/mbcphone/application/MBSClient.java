/*
 * Application singleton that owns the app-wide services and the per-user session objects, and
 * receives every activity's lifecycle callbacks. onCreate stores the static instance, builds the
 * dependency component and calls initServices to create the long-lived managers. initSession later
 * opens the user database with a PIN and, once a SQLiteDatabase has been set, creates the session
 * managers; clearSession drops them again. The activity callbacks mark windows secure, redirect
 * screens that need sign-in to AuthActivity, track the current activity, count started activities,
 * and forward pause and resume to the push and ElbeTor managers.
 */
package com.valritix.mbcphone.application;

import app.util.FileUtils;
import app.util.PushMessageUi;
import app.util.ThemeUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.cache.PendingTaskReceiver;
import app.cache.PendingUITaskManager;
import cache.ShouldNotifyCollector;
import app.cache.StructureCache;
import app.client.AppComponent;
import app.client.ContextModule;
import app.client.NetworkModule;
import app.client.StoreProvider;
import app.db.BankDatabase;
import androidx.multidex.MultiDex;
import app.form.schema.PushSettingsSource;
import app.form.schema.PushSettings;
import app.ui2.DocumentErrorHandler;
import app.ui2.LogoffController;
import app.ui2.SettingsCache;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import core.AppInfo;
import callbacks.ActivityStateHolder;

import com.valritix.mbcphone.BuildConfig;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.valritix.mbcphone.push.PushManager;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.action.ActionFlowManager;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class MBSClient extends Application implements Application.ActivityLifecycleCallbacks, PushSettingsSource {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static MBSClient instance;

    private static AppComponent appComponent;

    private ShouldNotifyCollector notificationService;

    public MainDataManager foregroundState;

    private PendingUITaskManager taskManager;

    private PushManager pushManager;

    private ElbeTorManager elbeTor;

    private SQLiteDatabase database;

    /**
     * Receivers registered on the local event bus; registerListener and unregisterListener check
     * it so a receiver is never registered or unregistered twice.
     */
    private CopyOnWriteArrayList<PendingTaskReceiver> listeners;

    public StructureCache dataCache;

    private BankDatabase userSession;

    private BannerState bannerState;

    /**
     * Last activity to start or resume; it is cleared only when that same activity is destroyed.
     */
    private Object currentActivity;

    private boolean sessionActive;

    private RequestManager downloadManager;

    private SharedPreferences preferences;

    private SeizuresBlockPreferences reminderManager;

    private LogoffController drawerController;

    private DocumentErrorHandler cryptoManager;

    private ActionFlowManager widgetActions;

    private LocalBroadcastManager eventBus;

    /**
     * Activities started but not yet stopped; a start that brings it to 1 means the app came back
     * to the foreground.
     */
    private int startedActivityCount;

    private SettingsCache appServices;

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static MBSClient getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SeizuresBlockPreferences getReminderManager() {
        return reminderManager;
    }

    /**
     * Compares with equals, and a null argument yields false even when no activity is current.
     */
    public boolean isCurrentActivity(Object activityHash) {
        return null != activityHash && activityHash.equals(currentActivity);
    }

    public boolean isForegroundReady() {
        return null != foregroundState && foregroundState.isReady();
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public void setCurrentActivity(Object current) {
        currentActivity = current;
    }

    public void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    public void setAppServices(SettingsCache services) {
        appServices = services;
    }

    public void setSessionActive(boolean active) {
        sessionActive = active;
    }

    @Override
    public Map<String, PushSettings> getEnabledPushSettings() {
        // Returns null until initServices has created the push manager.
        return (pushManager != null) ? pushManager.getEnabledPushSettings() : null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes outside the main dex can
        // load.
        MultiDex.install(this);
    }

    @Override
    public Map<String, PushSettings> getPushSettingsToBind() {
        return (pushManager != null) ? pushManager.getPushSettingsToBind() : null;
    }

    /**
     * Only the first registration of a receiver counts; a later call with the same receiver is
     * ignored, even with a different filter.
     */
    public void registerListener(PendingTaskReceiver caller, IntentFilter filter) {
        if (!listeners.contains(caller)) {
            listeners.add(caller);
            eventBus.registerReceiver(caller, filter);
        }
    }

    /**
     * Closes the user database, cancels every queued request and nulls each session object, so the
     * next initSession builds fresh ones. Push messages and widget actions are cleared through
     * managers that initServices created during onCreate.
     */
    public void clearSession() {
        if (userSession != null) {
            userSession.closeDatabase();
        }
        userSession = null;
        if (downloadManager != null) {
            downloadManager.cancelAll();
        }
        downloadManager = null;
        taskManager = null;
        foregroundState = null;
        dataCache = null;
        if (bannerState != null) {
            bannerState.reset();
        }
        bannerState = null;
        notificationService = null;
        pushManager.getActiveMessages().clear();
        widgetActions.clear();
    }

    public void clearPreferences() {
        getPreferences().edit().clear().apply();
    }

    public void unregisterListener(PendingTaskReceiver caller) {
        if (listeners.contains(caller)) {
            listeners.remove(caller);
            eventBus.unregisterReceiver(caller);
        }
    }

    /**
     * Opens the user database with the PIN, creating the BankDatabase on first use and reopening
     * it after that. Session objects are created only if setDatabase has already supplied a
     * SQLiteDatabase. Each missing object is created, and existing ones are kept, except that an
     * existing MainDataManager reloads its document. Returns false when no database is set, but
     * the BankDatabase has still been opened.
     */
    public boolean initSession(String pin) {
        if (userSession == null) {
            userSession = new BankDatabase(pin);
        } else {
            userSession.open(pin);
        }

        if (database != null) {
            if (downloadManager == null) {
                downloadManager = new RequestManager(this);
            }
            if (taskManager == null) {
                taskManager = new PendingUITaskManager(this);
            }
            if (foregroundState == null) {
                foregroundState = new MainDataManager(this);
            } else {
                foregroundState.loadDocument();
            }
            if (dataCache == null) {
                dataCache = new StructureCache();
            }
            if (bannerState == null) {
                bannerState = new BannerState();
            }
            if (notificationService == null) {
                notificationService =
                        new ShouldNotifyCollector(this);
            }
            return true;
        }
        return false;
    }

    /**
     * Creates only the services that are still null, so a repeated call makes no new managers; it
     * never replaces the SettingsCache built in onCreate. The testing flag and the theme styles
     * are set again on every call.
     */
    public void initServices() {
        if (appServices == null) {
            appServices = new SettingsCache(this);
        }
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        AppInfo.setTesting(BuildConfig.DEBUG);
        if (pushManager == null) {
            pushManager = new PushManager(this);
        }
        if (elbeTor == null) {
            elbeTor = new ElbeTorManager(this);
        }
        if (reminderManager == null) {
            reminderManager = new SeizuresBlockPreferences(this);
        }
        if (drawerController == null) {
            drawerController = new LogoffController();
        }
        if (cryptoManager == null) {
            cryptoManager = new DocumentErrorHandler();
        }
        if (widgetActions == null) {
            widgetActions = new ActionFlowManager(this);
        }
        ThemeUtils.initStyles();
    }

    public ActionFlowManager getWidgetActions() {
        return widgetActions;
    }

    public BannerState getBannerState() {
        return bannerState;
    }

    public StructureCache getDataCache() {
        return dataCache;
    }

    public BankDatabase getUserSession() {
        return userSession;
    }

    /**
     * Turns versionName into a number: the part before the last dot with its dots removed,
     * followed by the last part zero-padded to three digits. For example, "2.5.17" gives "25" +
     * "017" = 25017. A name without a dot, a non-numeric part or a missing versionName throws, and
     * the method then returns 0.
     */
    public int getVersionCode() {
        try {
            PackageManager pckManager = getPackageManager();
            if (pckManager != null) {
                PackageInfo pckInfo =
                        pckManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                String version = pckInfo.versionName;
                int position = version.lastIndexOf('.');
                String build = String.format("%03d", Integer.parseInt(version.substring(position + 1)));
                version = version.substring(0, position).replace(".", "");
                return Integer.parseInt(version + build);
            }
        } catch (Exception e) {
        }

        return 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Every activity window is marked secure, which blocks screenshots and hides its content
        // in the recent-apps preview.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // если мы не в сессии и не прикладываем файл из стороннего приложения
        if (!isSessionActive() && !Intent.ACTION_SEND.equals(activity.getIntent().getAction())) {
            FileUtils.clearPhotos(this);
        }

        if (activity instanceof ActivityStateHolder) {
            // A screen that tracks state counts as signed out when no user database exists or it
            // is closed. It is then replaced by AuthActivity and finished.
            boolean auth = userSession == null || !userSession.isOpen();
            ((ActivityStateHolder) activity).setAuthRequired(auth);

            if (auth) {
                // A push that opened the app while signed out is still reported as read before the
                // redirect.
                if ("ReceivePushAction".equals(activity.getIntent().getAction())) {
                    pushManager.onNotificationRead(activity.getIntent().getExtras());
                }

                Intent i = new Intent();
                // NEW_TASK is required to start an activity from the Application context, and
                // CLEAR_TASK removes the existing back stack under the sign-in screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setClass(this, AuthActivity.class);
                startActivity(i);

                activity.finish();
            }
        }

        // Reaching the sign-in screen discards pending push messages and widget actions, and turns
        // banners back on with empty lists.
        if (activity instanceof AuthActivity) {
            pushManager.getActiveMessages().clear();
            widgetActions.clear();
            if (bannerState != null) {
                bannerState.setEnabled(true);
                bannerState.reset();
            }
        }

        if (activity instanceof FragmentActivity) {
            widgetActions.registerLifecycleCallbacks((FragmentActivity) activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Reference check: a newer activity already set by a later start or resume is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (PushMessageUi.isNotPushScreen(activity)) {
            pushManager.unregisterActivity(activity);
        }
        elbeTor.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
        // Screens for which isNotPushScreen is true are registered with the push manager only
        // while resumed and are unregistered in onActivityPaused.
        if (PushMessageUi.isNotPushScreen(activity)) {
            pushManager.registerActivity(activity);
        }
        elbeTor.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setCurrentActivity(activity);
        startedActivityCount++;
        // The count reaches 1 only when the first activity starts after all were stopped, and the
        // foreground data manager's session is then cleared.
        if ((1 == startedActivityCount) && (null != getForegroundState())) {
            getForegroundState().clearSession();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Not clamped; it relies on each stop matching an earlier start.
        startedActivityCount--;
    }

    @Override
    public void onCreate() {
        // Set first, so getInstance already returns this application during the setup calls below.
        instance = this;
        appServices = new SettingsCache(this);
        setTheme(R.style.AppThemeMBS);
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        eventBus = LocalBroadcastManager.getInstance(this);
        // The event bus and the listener list must exist before any registerListener call.
        listeners = new CopyOnWriteArrayList<>();
        appComponent = (AppComponent) AppComponent.builder()
                        .networkModule(new NetworkModule())
                        .contextModule(new ContextModule(this))
                        .storeProvider(new StoreProvider())
                        .build();
        initServices();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Releases the styles built by ThemeUtils.initStyles in initServices.
        ThemeUtils.releaseStyles();
    }

    @Override
    public void onTerminate() {
        elbeTor.stop();
        super.onTerminate();
    }

    public RequestManager getDownloadManager() {
        return downloadManager;
    }

    public ShouldNotifyCollector getNotifier() {
        return notificationService;
    }

    public DocumentErrorHandler getCryptoManager() {
        return cryptoManager;
    }

    public LocalBroadcastManager getEventBus() {
        return eventBus;
    }

    public LogoffController getDrawerController() {
        return drawerController;
    }

    public MainDataManager getForegroundState() {
        return foregroundState;
    }

    public ElbeTorManager getElbeTor() {
        return elbeTor;
    }

    public PendingUITaskManager getTaskManager() {
        return taskManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public SettingsCache getAppServices() {
        return appServices;
    }

}
