/*
 * Stand-in for the Webim chat SDK's entry point (the SDK is not served by any registry): a session
 * builder that keeps the chat settings the app gives it and builds a ChatSession from them (the
 * session keeps the chat in this process). Only the members the app calls.
 */
package com.webimapp.android.sdk;

import android.content.Context;

import app.chat.ChatSession;

public final class Webim {

    private Webim() {
    }

    public static SessionBuilder newSessionBuilder() {
        return new SessionBuilder();
    }

    public enum PushSystem {
        FCM
    }

    public static final class SessionBuilder {
        private Context context;
        private FatalErrorHandler errorHandler;
        private String accountName;
        private String location;
        private PushSystem pushSystem;
        private String pushToken;
        private String visitorFieldsJson;

        public SessionBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public SessionBuilder setErrorHandler(FatalErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public SessionBuilder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public SessionBuilder setLocation(String location) {
            this.location = location;
            return this;
        }

        public SessionBuilder setPushSystem(PushSystem pushSystem) {
            this.pushSystem = pushSystem;
            return this;
        }

        public SessionBuilder setPushToken(String pushToken) {
            this.pushToken = pushToken;
            return this;
        }

        public SessionBuilder setVisitorFieldsJson(String visitorFieldsJson) {
            this.visitorFieldsJson = visitorFieldsJson;
            return this;
        }

        public ChatSession build() {
            if (context == null) {
                throw new IllegalArgumentException("context is not set");
            }
            return new ChatSession(context, errorHandler, accountName, location,
                    pushSystem != null ? pushToken : null, visitorFieldsJson);
        }
    }
}
