/*
 * Links one activity to the push settings service through Messengers. sendMessage sends a request
 * whose replyTo points at IncomingHandler, and the handler turns each reply code into a Listener
 * call with the owning activity. onServiceConnected sets connected and then calls onConnected; a
 * disconnect clears the flag, and sendMessage will not send while it is false.
 */
package com.valritix.mbcphone.push;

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

public class PushSettingsConnection implements ServiceConnection {
    private final Messenger replyMessenger;
    private final Activity activity;
    private final Listener listener;

    private Messenger serviceMessenger;
    private boolean connected;

    public interface Listener {
        void onConnected(Activity activity);

        void onSettingsLoaded(Activity activity);

        void onSaved(Activity activity);

        void onFailed(Activity activity, String message);

        void onSettingsLoadFailed(Activity activity, String message);
    }

    public PushSettingsConnection(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        this.replyMessenger = new Messenger(new IncomingHandler(this));
    }

    public boolean sendMessage(int action, Object data) {
        // Returns false before the first connection, after a disconnect, and on a RemoteException;
        // the action goes in what and the data in obj.
        if (!connected) {
            return false;
        }

        Message message = Message.obtain(null, action);
        message.replyTo = replyMessenger;
        message.obj = data;

        try {
            serviceMessenger.send(message);
            return true;
        } catch (RemoteException ignored) {
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        serviceMessenger = new Messenger(binder);
        connected = true;
        listener.onConnected(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }

    private static class IncomingHandler extends Handler {
        /**
         * A weak reference, so queued replies do not keep the connection and its activity alive;
         * once it is collected, replies are dropped.
         */
        private final WeakReference<PushSettingsConnection> owner;

        IncomingHandler(PushSettingsConnection owner) {
            // Replies are handled on the looper of the thread that constructs the connection.
            super(Looper.myLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner.get() == null) {
                return;
            }

            // Reply codes sent back by the settings service
            switch (msg.what) {
                case 2:
                    owner.get().listener.onSettingsLoaded(owner.get().activity);
                    break;
                case 5:
                    owner.get().listener.onSaved(owner.get().activity);
                    break;
                // Reply codes 6 and 3 expect the message as a String in obj.
                case 6:
                    String failedMessage = (String) msg.obj;
                    owner.get().listener.onFailed(owner.get().activity, failedMessage);
                    break;
                case 3:
                    String message = (String) msg.obj;
                    owner.get().listener.onSettingsLoadFailed(owner.get().activity, message);
                    break;
                // Unknown codes go to the default Handler handling.
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
