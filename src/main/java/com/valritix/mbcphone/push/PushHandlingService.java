/*
 * Confirms receipt of push messages with the server for bound clients over Messenger IPC. Each
 * incoming message carries a PushMessage in obj. what 1 sends a ConfirmPushRequest for its
 * messageid and expects no answer. what 2 sends the same request and replies to replyTo with what
 * 3 and the same PushMessage, marked read and updated from the server's push info or from its
 * error text. A what 2 message without a messageid is marked read and returned without any server
 * call.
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

import app.client.DocumentManager;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.push.xmldocs.ConfirmPushRequest;
import com.valritix.mbcphone.push.xmldocs.ConfirmPushResponse;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class PushHandlingService extends Service {
    private final Messenger messenger;

    @Inject
    DocumentManager documentClient;

    public PushHandlingService() {
        // Injection runs before the handler exists, so documentClient is set when the first
        // message is handled.
        MBSClient.getAppComponent().injectPushHandler(this);
        messenger = new Messenger(new IncomingHandler(this));
    }

    private void confirmPush(String pushId) {
        ConfirmPushRequest confirmRequest = new ConfirmPushRequest();
        confirmRequest.pushUID = pushId;
        // No callback is given, so the server's answer is not processed.
        documentClient.sendDocument(confirmRequest, null);
    }

    private void confirmPushMessage(Messenger replyTo, final PushMessage pushMessage) {
        ConfirmPushRequest confirmRequest = new ConfirmPushRequest();
        // The messageid extra that IncomingHandler already checked is sent as the push UID.
        confirmRequest.pushUID = pushMessage.getExtras().getString("messageid");

        documentClient.sendDocument(confirmRequest, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentXml) {
                try {
                    return DocumentUtils.stringToXml(documentXml, ConfirmPushResponse.class);
                } catch (Exception e) {
                    // ignore parsing error
                }
                return null;
            }

            @Override
            public void onError(DocumentError error) {
                // On error the message is still marked read, and its text is replaced by the
                // server's error text before it is returned.
                pushMessage.setRead(true);
                pushMessage.setText(error.message.text);
                sendReply(replyTo, pushMessage);
            }

            @Override
            public void onSuccess(BaseDocument result) {
                pushMessage.setRead(true);
                // On success the response's push info is applied to the message, which then goes
                // back to the requesting client.
                pushMessage.applyPushInfo(((ConfirmPushResponse) result).pushInfo);
                sendReply(replyTo, pushMessage);
            }
        });
    }

    private void sendReply(Messenger messenger, Object object) {
        Message message = Message.obtain();
        // Every reply uses what 3, whichever path produced it.
        message.what = 3;
        message.obj = object;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            // ignore reply sending error
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private static class IncomingHandler extends Handler {
        /**
         * The service is held weakly so pending messages do not keep it alive; once it is gone,
         * messages are ignored.
         */
        private final WeakReference<PushHandlingService> serviceRef;

        IncomingHandler(PushHandlingService service) {
            super(Looper.myLooper());
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef.get() == null) return;
            // The cast happens before the switch, so every incoming message, whatever its what,
            // must carry a PushMessage with extras in obj.
            PushMessage pushMessage = (PushMessage) msg.obj;
            String pushId = pushMessage.getExtras().getString("messageid");
            switch (msg.what) {
                case 1:
                    // Without a messageid there is nothing to confirm, and what 1 sends no reply
                    // in any case.
                    if (pushId != null) {
                        serviceRef.get().confirmPush(pushId);
                    }
                    break;
                case 2:
                    if (pushId != null) {
                        serviceRef.get().confirmPushMessage(msg.replyTo, pushMessage);
                    } else {
                        pushMessage.setRead(true);
                        serviceRef.get().sendReply(msg.replyTo, pushMessage);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
