/*
 * Stand-in for the Webim chat SDK's fatal-error callback (the SDK is not served by any registry).
 * Part of the chat stand-in named in the README: Webim, FatalErrorHandler, app.chat.ChatSession,
 * app.chat.ChatError and app.chatview.ChatFragment. Only the members the app calls.
 */
package com.webimapp.android.sdk;

import app.chat.ChatError;

public interface FatalErrorHandler {

    void onError(ChatError<FatalErrorType> error);

    enum FatalErrorType {
        ACCOUNT_BLOCKED,
        VISITOR_BANNED,
        UNKNOWN
    }
}
