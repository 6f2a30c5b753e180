/*
 * Stand-in for the chat SDK's session (WebimSession) and the chat service behind it (not reachable
 * here): the service is this process, which keeps each visitor's chat with an account in memory.
 * A visitor is the one the app's visitor fields name, else this device (an id kept in its
 * preferences). Messages sent are kept and the stand-in operator answers each; on resume the
 * history goes to the chat screen's listener, and each new message after it. A session without an
 * account name reports a fatal error to its handler on resume, as a chat whose account cannot be
 * found would. Part of the chat stand-in named in the README.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.webimapp.android.sdk.FatalErrorHandler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatSession {

    /** The chats the stand-in service keeps, by account and visitor. */
    private static final Map<String, List<Message>> CHATS = new ConcurrentHashMap<>();

    private final FatalErrorHandler errorHandler;
    private final String accountName;
    private final String location;
    private final String pushToken;
    private final String visitorFieldsJson;
    private final List<Message> chat;
    private final Handler operator = new Handler(Looper.getMainLooper());
    private MessageListener listener;
    private boolean historyShown;

    public ChatSession(Context context, FatalErrorHandler errorHandler, String accountName, String location,
                       String pushToken, String visitorFieldsJson) {
        this.errorHandler = errorHandler;
        this.accountName = accountName;
        this.location = location;
        this.pushToken = pushToken;
        this.visitorFieldsJson = visitorFieldsJson;
        String visitor = visitorFieldsJson;
        if (TextUtils.isEmpty(visitor)) {
            SharedPreferences device = context.getSharedPreferences("chat_visitor", Context.MODE_PRIVATE);
            visitor = device.getString("id", null);
            if (visitor == null) {
                visitor = UUID.randomUUID().toString();
                device.edit().putString("id", visitor).apply();
            }
        }
        this.chat = CHATS.computeIfAbsent(accountName + "\n" + location + "\n" + visitor,
                key -> new CopyOnWriteArrayList<>());
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
        this.historyShown = false;
    }

    public void resume() {
        if (TextUtils.isEmpty(accountName)) {
            if (errorHandler != null) {
                errorHandler.onError(new ChatError<>(FatalErrorHandler.FatalErrorType.UNKNOWN,
                        "account name is not set"));
            }
            return;
        }
        if (!historyShown && listener != null) {
            historyShown = true;
            for (Message message : chat) {
                listener.messageAdded(message);
            }
        }
    }

    /** Sends the visitor's message; the stand-in operator's answer follows on the main thread. */
    public void send(String text) {
        add(new Message(false, text));
        operator.post(() -> add(new Message(true, "Received: " + text)));
    }

    private void add(Message message) {
        chat.add(message);
        if (listener != null) {
            listener.messageAdded(message);
        }
    }

    public interface MessageListener {
        void messageAdded(Message message);
    }

    public static final class Message {
        public final boolean fromOperator;
        public final String text;

        Message(boolean fromOperator, String text) {
            this.fromOperator = fromOperator;
            this.text = text;
        }
    }
}
