/*
 * Holds the devices screen's state and logic. It loads the device list through
 * MyDevicesRepository, keeps the last result and a loading flag, and pushes results to whichever
 * MyDevicesView is attached. View updates are posted to a main-looper Handler that exists only
 * while a view is attached; posts made while detached are dropped, but data and flags are still
 * updated. Bind and unbind requests become ManageDevicesActivity launches with an action type, and
 * the result comes back through handleBindResult to update the session and then either reload or
 * go home.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesResponse;

import java.util.ArrayList;
import java.util.List;

import app.client.AppContext;
import core.AppInfo;
import app.model.UserSession;

public class MyDevicesPresenterImpl implements MyDevicesPresenter<MyDevicesView>, MyDevicesDataSource.MyDevicesDataSourceCallback {
    /**
     * Filled by MyDevicesPresenterImplInjector; it supplies the session id for requests and the
     * context for the device id, so it must be set before attachView or refresh.
     */
    AppContext model;

    private MyDevicesView view;

    /**
     * Created along with the presenter; the constructor then registers this presenter as the
     * repository's callback.
     */
    private MyDevicesRepository repository = new MyDevicesRepository();

    /**
     * Last list received from the repository, replaced by onDevicesLoaded and used by unbindDevice
     * to count the devices.
     */
    private List<MyDevicesResponse.Device> devices;
    private String currentDeviceId;

    /**
     * Created in attachView and cleared in detachView; every post helper checks it, so work
     * requested while detached is skipped.
     */
    private Handler handler;

    /**
     * True from the moment a request is sent until either repository callback runs; refresh reads
     * it to avoid sending a second request.
     */
    private boolean loading;

    /**
     * Result Bundle from ManageDevicesActivity; argsHandled records whether it has been acted on,
     * so attachView processes a pending result only once.
     */
    private Bundle arguments;
    private boolean argsHandled;

    public MyDevicesPresenterImpl() {
        repository.callback = this;
        devices = new ArrayList<>();
    }

    /**
     * Clears and then refills the list and stops the spinner; the empty message and the bind
     * button are shown only when the list is null or empty.
     */
    private void notifyDevices(final List<MyDevicesResponse.Device> devices) {
        if (view != null) {
            MyDevicesView localView = view;

            localView.clearDevices();
            localView.showDevices(devices, currentDeviceId);
            localView.setRefreshing(false);

            localView.setNoDevicesVisible(devices == null || devices.size() == 0);
            localView.setBindVisible(devices == null || devices.size() == 0);
        }
    }

    /**
     * Shows the error text, stops the spinner, shows the empty message and hides the bind button;
     * the list was already cleared by notifyLoading when the request started.
     */
    private void notifyError(DocumentError error) {
        if (view != null) {
            MyDevicesView localView = view;

            localView.showError(error.message.text);

            localView.setRefreshing(false);

            localView.setNoDevicesVisible(true);
            localView.setBindVisible(false);
        }
    }

    /**
     * Empties the list and starts the spinner; refresh posts this before it sends the request.
     */
    private void notifyLoading() {
        if (view != null) {
            MyDevicesView localView = view;

            localView.clearDevices();
            localView.setRefreshing(true);
        }
    }

    private void notifyRefreshing(final boolean refreshing) {
        if (view != null) {
            view.setRefreshing(refreshing);
        }
    }

    private void notifyNoDevices(final boolean visible) {
        if (view != null) {
            view.setNoDevicesVisible(visible);
        }
    }

    private void notifyBindVisible(final boolean visible) {
        if (view != null) {
            view.setBindVisible(visible);
        }
    }

    private void notifyOpenMain() {
        if (view != null) {
            view.openMainScreen();
        }
    }

    private void notifyOpenManage(int actionType, String deviceBankRecordId) {
        if (view != null) {
            view.openManageDevices(actionType, deviceBankRecordId);
        }
    }

    /**
     * bindCurrentDevice and unbindDevice both go through here, so the activity opens on the main
     * looper, and not at all while no view is attached.
     */
    private void postBindAction(int actionType, String deviceBankRecordId) {
        if (handler != null) {
            handler.post(() -> notifyOpenManage(actionType, deviceBankRecordId));
        }
    }

    private void postOpenMain() {
        if (handler != null) {
            handler.post(this::notifyOpenMain);
        }
    }

    private void postBindVisible(final boolean visible) {
        if (handler != null) {
            handler.post(() -> notifyBindVisible(visible));
        }
    }

    private void postNoDevices(final boolean visible) {
        if (handler != null) {
            handler.post(() -> notifyNoDevices(visible));
        }
    }

    private void postRefreshing(final boolean refreshing) {
        if (handler != null) {
            handler.post(() -> notifyRefreshing(refreshing));
        }
    }

    /**
     * The UI reset is posted before refresh runs, so the bind button is hidden and the empty
     * message shown while the new list loads; refresh then posts notifyLoading after these.
     */
    private void loadAfterBind() {
        postBindVisible(false);
        postRefreshing(true);
        postNoDevices(true);

        refresh();
    }

    /**
     * Acts on a result Bundle: action 0 reloads, while 1 or 2 store the returned DeviceState in
     * the session, clear IsVoluntaryBindingRejected, then go home when the state is 0 or reload
     * otherwise. Without a view nothing happens and argsHandled stays false, so attachView tries
     * again.
     */
    private void handleArguments() {
        if (view == null) return;

        // Set before any branch, so a Bundle without BindActionType, or with another value, still
        // counts as handled.
        argsHandled = true;

        if (arguments != null && arguments.containsKey("BindActionType")) {
            final int bindType = arguments.getInt("BindActionType");

            if (bindType == 0) {
                loadAfterBind();
            } else if (bindType == 1 || bindType == 2) {
                // A missing DeviceState reads as 0, which takes the go-home branch below.
                int deviceState = arguments.getInt("DeviceState", 0);

                UserSession userSession = MBSClient.getInstance().getForegroundState().getClientProfile().getSession();
                userSession.setDeviceState(deviceState);
                userSession.getBundle().putBoolean("IsVoluntaryBindingRejected", false);
                // The session is changed in place and then written back through updateSession.
                MBSClient.getInstance().getUserSession().updateSession(userSession);

                if (deviceState == 0) {
                    // Вернуться в пункт меню "Главная"
                    postOpenMain();
                } else {
                    loadAfterBind();
                }
            }
        }
    }

    @Override
    public void refresh() {
        // While a request is in flight, only the spinner is shown again, so a second swipe sends
        // no duplicate request.
        if (loading) {
            postRefreshing(true);
        } else {
            if (handler != null) {
                handler.post(this::notifyLoading);
            }

            // Set before the request, so a callback that runs synchronously inside requestDevices
            // clears the flag rather than having it overwritten afterwards.
            loading = true;
            repository.requestDevices(model.getSessionId());
        }
    }

    @Override
    public void attachView(MyDevicesView view) {
        this.view = view;

        // A new handler on each attach; runnables queued before a detach still run and reach
        // whichever view the field holds by then.
        handler = new Handler(Looper.getMainLooper());

        // A result that arrived while detached is handled now that a view exists.
        if (!argsHandled) {
            handleArguments();
        }

        currentDeviceId = AppInfo.getDeviceId(model.getContext());
        view.showDeviceId(currentDeviceId);

        // A load starts only when nothing is loading and no devices are held.
        if (!loading && devices.size() == 0) {
            refresh();

            view.setBindVisible(false);
        }

        // Example: loading with no devices hides the bind button and shows the empty message,
        // while 2 held devices with no load running hide both.
        boolean hasDevices = devices != null && devices.size() != 0;

        view.setBindVisible(!loading && !hasDevices);
        view.setNoDevicesVisible(!hasDevices);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void detachView() {
        view = null;
        handler = null;
    }

    @Override
    public void onDevicesLoaded(List<MyDevicesResponse.Device> devices) {
        // Stored before posting, so unbindDevice and later attaches see the new list even when no
        // view is attached.
        this.devices = devices;

        if (handler != null) {
            handler.post(() -> notifyDevices(devices));
        }

        // Cleared after posting; the posted update runs later on the main looper either way.
        loading = false;
    }

    @Override
    public void onDevicesFailed(DocumentError error) {
        if (handler != null) {
            handler.post(() -> notifyError(error));
        }

        loading = false;
    }

    @Override
    public void unbindDevice(MyDevicesResponse.Device device) {
        // Example: the current device among 3 devices gives action 2, while another device, or the
        // current device alone, gives 1.
        final boolean isCurrentDevice = device.imei.equals(currentDeviceId);

        // тип действия 2 — текущее устройство при наличии других, иначе 1
        int actionType = (!isCurrentDevice || devices.size() <= 1)
                ? 1
                : 2;

        // The device uid is passed as the record id for ManageDevicesActivity.
        postBindAction(actionType, device.uid);
    }

    @Override
    public void bindCurrentDevice() {
        // Action 0 with the local device id; when the result comes back, handleArguments treats
        // action 0 as a plain reload.
        postBindAction(0, currentDeviceId);
    }

    @Override
    public void handleBindResult(Bundle result) {
        // Reset so handleArguments runs for this new result; if no view is attached, the result
        // waits for attachView.
        argsHandled = false;
        arguments = result;

        handleArguments();
    }

}
