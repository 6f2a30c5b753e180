/*
 * Drives the settings screen. On attach it decides whether the push item is shown and requests the
 * user's devices. It then turns clicks and the repository's callbacks into SettingsView calls.
 * Each UI request is posted to a main-looper Handler and checked against the current view when it
 * runs, so work arriving after detachView reaches no view. The loading flag stops a second device
 * request from starting while one is still pending.
 */
package com.valritix.mbcphone.screen.settings;

import android.os.Handler;
import android.os.Looper;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesResponse;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesDataSource;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesRepository;
import com.valritix.mbcphone.siab.R;

import java.util.List;

import app.client.AppContext;

/**
 * Settings presenter.
 */
public class SettingsPresenterImpl implements SettingsPresenter<SettingsView>, MyDevicesDataSource.MyDevicesDataSourceCallback {

    /**
     * Must be set before attachView. loadMyDevices reads holder.getSessionId(), and the
     * failure path reads holder.context.
     */
    AppContext holder;

    private SettingsView view;
    /**
     * Created in attachView and nulled in detachView; each public handler posts nothing while it
     * is null.
     */
    private Handler handler;
    private MyDevicesDataSource model;
    /**
     * True from the moment a request is sent until either callback clears it; only loadMyDevices
     * reads it.
     */
    private boolean loading = false;

    /**
     * Wires the repository to report back to this presenter; the cast relies on model being the
     * MyDevicesRepository created on the line above.
     */
    public SettingsPresenterImpl() {
        model = new MyDevicesRepository();
        ((MyDevicesRepository) model).callback = this;
    }

    @Override
    public void attachView(SettingsView view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());

        // The push item is shown only when the push manager has some push available and the server
        // setting has push turned on.
        view.setPushSettingsVisible(MBSClient.getInstance().getPushManager().hasAnyPushAvailable()
            && MBSClient.getInstance().getAppServices().getServerSettings().isPushOn());
        // Загружаем список устройств, чтобы отобразить их количество
        loadMyDevices();
    }

    /**
     * Leaves any pending device request running; a later callback still clears loading but posts
     * nothing, because handler is null.
     */
    @Override
    public void detachView() {
        handler = null;
        view = null;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onMainActionClick() {
        if (handler != null) {
            handler.post(this::showAboutApp);
        }
    }

    @Override
    public void onDevicesLoaded(List<MyDevicesResponse.Device> deviceList) {
        // loading is cleared before the handler check, so a later attachView can request again
        // even if the view was detached in the meantime.
        loading = false;
        if (handler != null) {
            handler.post(() -> showMyDevicesCount(deviceList));
        }
    }

    @Override
    public void onDevicesFailed(DocumentError error) {
        loading = false;
        if (handler != null) {
            handler.post(this::showMyDevicesCountEmpty);
        }
    }

    @Override
    public void onAuthSignClick() {
        if (handler != null) {
            handler.post(this::showSecuritySettings);
        }
    }

    @Override
    public void onPushSettingsClick() {
        if (handler != null) {
            handler.post(this::showPushSettings);
        }
    }

    @Override
    public void onLogoutClick() {
        if (handler != null) {
            handler.post(this::logout);
        }
    }

    @Override
    public void openMyDevices() {
        if (handler != null) {
            handler.post(this::showMyDevices);
        }
    }

    private void showAboutApp() {
        if (view != null) {
            view.showAboutApp();
        }
    }

    private void showSecuritySettings() {
        if (view != null) {
            view.showSecuritySettings();
        }
    }

    private void showMyDevices() {
        if (view != null) {
            view.showMyDevices();
        }
    }

    private void showPushSettings() {
        if (view != null) {
            view.showPushSettings();
        }
    }

    /**
     * A null list counts as zero and shows "0"; a list of three devices shows "3".
     */
    private void showMyDevicesCount(List<MyDevicesResponse.Device> deviceList) {
        if (view != null) {
            int count = (deviceList != null) ? deviceList.size() : 0;
            view.setMyDevicesCount(String.valueOf(count));
        }
    }

    /**
     * Used on failure instead of a number; it reads holder.context, so holder must still be set
     * when the posted task runs.
     */
    private void showMyDevicesCountEmpty() {
        if (view != null) {
            view.setMyDevicesCount(holder.context.getString(R.string.minus_label));
        }
    }

    private void logout() {
        if (view != null) {
            view.logout();
        }
    }

    /**
     * Ignored while a request is pending: attaching, detaching and attaching again before the
     * first reply sends only one request.
     */
    private void loadMyDevices() {
        if (!loading) {
            loading = true;
            model.requestDevices(holder.getSessionId());
        }
    }
}
