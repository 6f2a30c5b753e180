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

import pair.NameValuePair;

import java.lang.ref.WeakReference;

/**
 * Links an activity to the device registration service. Replies reach the listener on the looper
 * of the thread that built this connection.
 */
public class ActivityServiceConnection implements ServiceConnection {

    public interface ConnectionListener {
        void onRegistered(Activity activity, String registrationResult, String warningText);
        void onRegistrationFailed(Activity activity, String errorText);
        void onConnected(Activity activity);
    }

    private final ConnectionListener listener;
    private final Activity activity;

    private boolean connected;
    private final Messenger replyMessenger;
    private Messenger serviceMessenger;

    /**
     * The weak reference keeps a queued reply from holding the connection and its activity.
     * Replies arriving after collection are dropped.
     */
    private static class ReplyHandler extends Handler {

        private final WeakReference<ActivityServiceConnection> connectionRef;

        ReplyHandler(ActivityServiceConnection connection) {
            super(Looper.myLooper());
            this.connectionRef = new WeakReference<>(connection);
        }

        @Override
        public void handleMessage(Message msg) {
            if (connectionRef.get() == null) {
                return;
            }
            // 2: reply carrying the registration result and warning, 3: reply with an error text
            switch (msg.what) {
                case 2:
                    NameValuePair pair = (NameValuePair) msg.obj;
                    connectionRef.get().listener.onRegistered(connectionRef.get().activity,
                            (String) pair.name, (String) pair.value);
                    break;
                case 3:
                    connectionRef.get().listener.onRegistrationFailed(connectionRef.get().activity,
                            (String) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    ActivityServiceConnection(Activity activity, ConnectionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.replyMessenger = new Messenger(new ReplyHandler(this));
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Asks the service to register the device with code 1. Returns false when unbound or when the
     * send fails. The answer arrives later through ReplyHandler.
     */
    public boolean requestRegistration() {
        if (!connected) {
            return false;
        }
        boolean success = false;
        Message msg = Message.obtain(null, 1);
        // Without replyTo the service has nowhere to send its answer.
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
            success = true;
        } catch (RemoteException e) {
            // ok
        }
        return success;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceMessenger = new Messenger(service);
        // Set before the listener runs, so onConnected can call requestRegistration at once.
        connected = true;
        listener.onConnected(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only marks the connection unbound. requestRegistration checks this flag before using the
        // old messenger.
        connected = false;
    }

}
