/*
 * Bound service that handles push setting requests from clients through a Messenger. Code 1
 * fetches the current settings from the server and code 4 sends a new info push value. Each
 * request posts a document through the injected DocumentManager, and the callback answers the
 * client's replyTo messenger: codes 2 or 3 for a fetch, 5 or 6 for a change. A successful fetch
 * stores the server's flags in the push manager and its ControlState; a change updates only the
 * current value.
 */
package com.valritix.mbcphone.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.push.xmldocs.PushSettingsRequest;
import com.valritix.mbcphone.push.xmldocs.PushSettingsResponse;
import com.valritix.mbcphone.push.xmldocs.SetInfoPushRequest;
import com.valritix.mbcphone.push.xmldocs.SetInfoPushResponse;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.siab.R;

import app.client.DocumentManager;
import app.state.ControlState;

import java.lang.ref.WeakReference;

public class PushSettingsService extends Service {

    private final Messenger messenger;

    /**
     * Assigned by the injectPushSettings call in the constructor; both requests below send through
     * it.
     */
    DocumentManager documentService;

    /**
     * Holds a weak reference to the service and runs on the looper of the thread that constructs
     * the service.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<PushSettingsService> serviceRef;

        IncomingHandler(PushSettingsService service) {
            super(Looper.myLooper());
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef.get() == null) {
                return;
            }
            // 1: request settings, 4: change the info push setting
            switch (msg.what) {
                // The client must set replyTo, because every reply for this request is sent to it.
                case 1:
                    serviceRef.get().requestSettings(msg.replyTo);
                    break;
                case 4:
                    // obj is the new setting as a string; setInfoPush treats only "1" as on when
                    // it updates local state.
                    String newSetting = (String) msg.obj;
                    serviceRef.get().setInfoPush(msg.replyTo, newSetting);
                default:
                    super.handleMessage(msg);
            }
        }

    }

    public PushSettingsService() {
        // Injection runs before the messenger exists, so documentService is set before any request
        // can be handled.
        MBSClient.getAppComponent().injectPushSettings(this);
        messenger = new Messenger(new IncomingHandler(this));
    }

    /**
     * A failed send is ignored, so a client that has gone away gets no reply.
     */
    private void sendReply(Messenger replyTo, int responseWhat, Object responseObj) {
        Message response = Message.obtain();
        response.what = responseWhat;
        response.obj = responseObj;
        try {
            replyTo.send(response);
        } catch (RemoteException e) {
            // ok
        }
    }

    /**
     * The request names the user by the foreground session id and the device by usualPushId. On
     * success the client gets code 2 with no object; on failure it gets code 3 with an error text.
     */
    private void requestSettings(final Messenger replyTo) {
        PushSettingsRequest request = new PushSettingsRequest();
        request.userSessionId = MBSClient.getInstance().getForegroundState().getSession().getSession();
        request.pushUID = MBSClient.getInstance().getPushManager().usualPushId();
        documentService
                .sendDocument(request, new DocumentManager.DocumentCallback() {
                    @Override
                    public void onSuccess(BaseDocument response) {
                        final PushSettingsResponse settingsResponse = (PushSettingsResponse) response;
                        // Server flags are "1" strings, and any other value, including null, reads
                        // as false. pushOn goes to the push manager, registrationState becomes
                        // confirmed, and infoPushOn becomes the current value.
                        MBSClient.getInstance().getPushManager().updatePushOn("1".equals(settingsResponse.pushSettingsInfo.pushOn));
                        final ControlState controlState = MBSClient.getInstance().getPushManager().getControlState();
                        controlState.setConfirmed("1".equals(settingsResponse.pushSettingsInfo.registrationState));
                        controlState.setCurrentValue("1".equals(settingsResponse.pushSettingsInfo.infoPushOn));
                        // The auth code setting has three states: missing or empty gives null, "1"
                        // gives true, and any other text, such as "0", gives false.
                        Boolean authCodeState = null;
                        String authCodeStateStr = settingsResponse.pushSettingsInfo.authCodePushOn;
                        if (!TextUtils.isEmpty(authCodeStateStr)) {
                            authCodeState = "1".equals(authCodeStateStr); // true if received "1"
                        }
                        controlState.setStoredValue(authCodeState);
                        // The activation text and the auth code warning text are kept in
                        // ControlState's source tag and cursor fields.
                        controlState.setSourceTag(settingsResponse.pushSettingsInfo.infoPushActivatedText);
                        controlState.setCursor(settingsResponse.pushSettingsInfo.authCodePushDisabledWarningText);

                        sendReply(replyTo, 2, null);
                    }

                    @Override
                    public BaseDocument parseDocument(String responseText) {
                        // Parse failures return null instead of throwing.
                        try {
                            return DocumentUtils.stringToXml(responseText, PushSettingsResponse.class);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public void onError(DocumentError error) {
                        // Builds the message from a localized prefix, a newline and the server's
                        // error text.
                        sendReply(
                                replyTo,
                                3,
                                getApplicationContext().getResources()
                                        .getString(R.string.push_settings_not_obtained)
                                        .concat("\n").concat(error.message.text)
                        );
                    }
                });
    }

    /**
     * The new value goes to the server as given; local state changes only after the server accepts
     * it.
     */
    private void setInfoPush(final Messenger replyTo, final String newSetting) {

        SetInfoPushRequest request = new SetInfoPushRequest();
        request.userSessionId = MBSClient.getInstance().getForegroundState().getSession().getSession();
        request.settingInfo.pushUID = MBSClient.getInstance().getPushManager().usualPushId();
        request.settingInfo.settingValue = newSetting;

        documentService
                .sendDocument(request, new DocumentManager.DocumentCallback() {
                    @Override
                    public void onSuccess(BaseDocument response) {
                        SetInfoPushResponse infoPushResponse = (SetInfoPushResponse) response;
                        // Only a signMode of "0" counts as success. Then the current value follows
                        // the new setting ("1" gives true) and reply 5 is sent. Any other mode
                        // sends reply 6 with the generic error text and leaves local state
                        // unchanged.
                        if ("0".equals(infoPushResponse.signModeInfo.signMode)) {
                            MBSClient.getInstance().getPushManager().getControlState()
                                    .setCurrentValue("1".equals(newSetting));

                            sendReply(replyTo, 5, null);
                        } else {
                            sendReply(
                                    replyTo,
                                    6,
                                    getApplicationContext().getString(R.string.set_info_push_error)
                            );
                        }
                    }

                    @Override
                    public BaseDocument parseDocument(String responseText) {
                        try {
                            return DocumentUtils.stringToXml(responseText, SetInfoPushResponse.class);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public void onError(DocumentError error) {
                        // Same format as the fetch error: the localized prefix, a newline, then
                        // the server's text.
                        sendReply(
                                replyTo,
                                6,
                                getApplicationContext()
                                        .getResources()
                                        .getString(R.string.set_info_push_error)
                                        .concat("\n")
                                        .concat(error.message.text)
                        );
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients receive the binder of this messenger, so each message they send is handled by
        // IncomingHandler.
        return messenger.getBinder();
    }

}
