/*
 * Stand-in for the chat SDK's session (WebimSession): it keeps the settings it was built with. On
 * resume, a session without an account name reports a fatal error to its handler, as a chat whose
 * account cannot be found would. No chat server is reached. Part of the chat stand-in named in the
 * README.
 */
package app.chat;

import android.text.TextUtils;

import com.webimapp.android.sdk.FatalErrorHandler;

public class ChatSession {

    private final FatalErrorHandler errorHandler;
    private final String accountName;
    private final String location;
    private final String pushToken;
    private final String visitorFieldsJson;

    public ChatSession(FatalErrorHandler errorHandler, String accountName, String location,
                       String pushToken, String visitorFieldsJson) {
        this.errorHandler = errorHandler;
        this.accountName = accountName;
        this.location = location;
        this.pushToken = pushToken;
        this.visitorFieldsJson = visitorFieldsJson;
    }

    public void resume() {
        if (TextUtils.isEmpty(accountName) && errorHandler != null) {
            errorHandler.onError(new ChatError<>(FatalErrorHandler.FatalErrorType.UNKNOWN,
                    "account name is not set"));
        }
    }

    public String getAccountName() {
        return accountName;
    }

    public String getLocation() {
        return location;
    }
}
