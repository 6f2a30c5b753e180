/*
 * Registers this device with the server when a bound client asks, using Messenger IPC. A client
 * sends what 1 with a replyTo messenger, and IncomingHandler calls registerDevice. registerDevice
 * gathers the device id and model, OS, app version, notification state and both push ids into a
 * DeviceInfoRequest and sends it through the injected DocumentManager. The answer goes back to
 * replyTo with what 2 and a pair of registration result and warning text, or with what 3 and an
 * error text.
 */
package com.valritix.mbcphone.push;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.client.DocumentManager;
import app.util.PushMessageUi;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.push.xmldocs.DeviceInfoRequest;
import com.valritix.mbcphone.push.xmldocs.DeviceInfoResponse;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import androidx.core.app.NotificationManagerCompat;
import core.AppInfo;
import pair.NameValuePair;

public class DeviceRegistrationService extends Service {
    private final Messenger messenger;

    @Inject
    DocumentManager documentClient;

    public DeviceRegistrationService() {
        // Injection runs in the constructor, before any bind, so documentClient is set by the time
        // a message arrives.
        MBSClient.getAppComponent().injectDeviceRegistration(this);
        messenger = new Messenger(new IncomingHandler(this));
    }

    private String getAppVersion() {
        String versionName = "";
        try {
            // On NameNotFoundException the version stays an empty string, and registration still
            // goes ahead.
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Whether the user has enabled notifications for the app or not.
     */
    private int getNotificationsState() {
        // Sent as 1 when notifications are enabled for the app and 0 otherwise.
        return NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled() ? 1 : 0;
    }

    private String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    private String getOsVersion() {
        // Combines the kernel version system property with the build's incremental number in the
        // form kernel (incremental).
        return System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
    }

    private String getPcpushId() {
        return MBSClient.getInstance().getPushManager().pcPushId();
    }

    private String getPushId() {
        return MBSClient.getInstance().getPushManager().usualPushId();
    }

    private void registerDevice(Messenger replyTo) {
        DeviceInfoRequest infoRequest = new DeviceInfoRequest();
        infoRequest.deviceInfo.deviceId = AppInfo.getDeviceId(getApplicationContext());
        infoRequest.deviceInfo.deviceName = Build.MODEL;
        infoRequest.deviceInfo.notificationsState = getNotificationsState();
        infoRequest.deviceInfo.pushId = getPushId();
        infoRequest.deviceInfo.pcpushId = getPcpushId();
        infoRequest.deviceInfo.osName = getOsName();
        infoRequest.deviceInfo.osVersion = getOsVersion();
        infoRequest.deviceInfo.appVersion = getAppVersion();
        // The callbacks capture replyTo, so each reply goes to the client that asked for this
        // registration.
        documentClient.sendDocument(infoRequest, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentXml) {
                try {
                    // A response that fails to parse yields null instead of an exception.
                    return DocumentUtils.stringToXml(documentXml, DeviceInfoResponse.class);
                } catch (Exception e) {
                    // ignore parsing error
                }
                return null;
            }

            @Override
            public void onError(DocumentError error) {
                // The error reply puts the localized not-registered text first, then the server's
                // message on its own line.
                String errorMessage = PushMessageUi.getDeviceNotRegisteredText(getApplicationContext()).concat("\n")
                        .concat(error.message.text);
                sendReply(replyTo, 3, errorMessage);
            }

            @Override
            public void onSuccess(BaseDocument result) {
                DeviceInfoResponse response = (DeviceInfoResponse) result;
                String registrationResult = response.registrationInfo.registrationResult;
                // The result is cast to DeviceInfoResponse, the type that parseDocument builds.
                sendReply(replyTo, 2, new NameValuePair<>(registrationResult, response.registrationInfo.warningText));
            }
        });
    }

    private void sendReply(Messenger messenger, int what, Object object) {
        // Message.obtain takes a message from the shared pool rather than allocating a new one.
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        try {
            // If the client's process is gone, the send fails with RemoteException and the reply
            // is dropped.
            messenger.send(message);
        } catch (RemoteException e) {
            // ignore reply sending error
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns the messenger's binder, so clients talk to the service only through
        // messages.
        return messenger.getBinder();
    }

    private static class IncomingHandler extends Handler {
        /**
         * The service is held weakly so a queued message does not keep it alive; once it is
         * collected, incoming messages are dropped.
         */
        private final WeakReference<DeviceRegistrationService> serviceRef;

        IncomingHandler(DeviceRegistrationService service) {
            // Uses the looper of the thread that creates the service, so messages are handled on
            // that thread.
            super(Looper.myLooper());
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef.get() == null) return;
            // Only what 1 is acted on; any other code goes to the default handler.
            if (msg.what == 1) {
                serviceRef.get().registerDevice(msg.replyTo);
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
