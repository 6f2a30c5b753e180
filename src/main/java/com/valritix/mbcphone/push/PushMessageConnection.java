/*
 * Binds an activity to the push message service and sends PushMessage objects to it through a
 * Messenger. Replies with code 3 come back on the looper of the thread that built the connection
 * and are passed to the listener. While unbound, sendMessage returns false. A list given to
 * setPendingMessages is flushed when the service connects, if PushMessageUi allows a dialog;
 * otherwise it waits for an explicit flushPending call.
 */
package com.valritix.mbcphone.push;

import app.util.PushMessageUi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.ListIterator;

/**
 * Forwards push messages to the bound service and keeps pending messages
 * until they are sent.
 */
public class PushMessageConnection implements ServiceConnection {

    public interface PushMessageListener {
        void onMessage(PushMessage message);
    }

    private final Messenger replyMessenger;
    private Messenger messenger;
    private final Activity activity;
    private final PushMessageListener listener;
    private boolean connected;
    private List<PushMessage> pendingMessages;

    /**
     * The weak reference keeps queued replies from holding the connection and its activity in
     * memory. Replies that arrive after the connection has been collected are dropped.
     */
    private static class PushMessageReplyHandler extends Handler {

        private final WeakReference<PushMessageConnection> serviceRef;

        PushMessageReplyHandler(PushMessageConnection connection) {
            super(Looper.myLooper());
            this.serviceRef = new WeakReference<>(connection);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef.get() == null) {
                return;
            }
            // Only code 3 reaches the listener, and its obj must be a PushMessage.
            switch (msg.what) {
                case 3:
                    serviceRef.get().listener.onMessage((PushMessage) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    PushMessageConnection(Activity activity, PushMessageListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.replyMessenger = new Messenger(new PushMessageReplyHandler(this));
    }

    public boolean sendMessage(PushMessage message) {
        if (!connected) {
            return false;
        }
        boolean success = false;
        // 1 for info messages, 2 for all other types
        Message msg = Message.obtain(
                null,
                message.getType() == PushMessage.MessageType.INFO
                        ? 1
                        : 2
        );
        msg.obj = message;
        msg.replyTo = replyMessenger;
        try {
            messenger.send(msg);
            success = true;
        } catch (RemoteException e) {
            // ok
        }
        return success;
    }

    /**
     * setPendingMessages must be called first. Messages that were sent are removed through the
     * iterator, and failed ones stay in the list for a later call. When unbound, every send fails
     * and the list is left unchanged.
     */
    public void flushPending() {
        ListIterator<PushMessage> iterator = pendingMessages.listIterator();
        while (iterator.hasNext()) {
            if (sendMessage(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * The caller's list is kept by reference and flushPending removes items from it, so it must be
     * mutable and is shared with the caller.
     */
    public void setPendingMessages(List<PushMessage> messages) {
        this.pendingMessages = messages;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        messenger = new Messenger(service);
        // Set before flushing because sendMessage refuses to send while this flag is false.
        connected = true;
        // flush pending messages when activity is ready with UI
        if (PushMessageUi.canShowPushDialog(activity)) {
            flushPending();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }

}
