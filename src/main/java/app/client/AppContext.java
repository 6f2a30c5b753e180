package app.client;

import android.content.Context;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.docs.bank.MyBankResponse;
import com.valritix.mbcphone.screen.model.docs.init.VersionsResponse;

import java.util.List;

/**
 * What the new screens share about the app and the signed-in user: the Android context, the
 * session id the server gave at sign-in, and what the server said at the start (the versions of
 * the request kinds, banks, server settings). Built by StoreProvider, handed out by AppComponent.
 */
public class AppContext {

    public Context context;

    public boolean fingerprintAvailable;

    public List<MyBankResponse.BankDetails> banks;

    public MyBankResponse.ServerSettings serverSettings;

    public List<VersionsResponse.Version> versions;

    /** How many must-read news items the user has not read yet. */
    public int importantUnreadCount;

    private String sessionId;

    private Object listener;

    public AppContext(Context context) {
        this.context = context;
    }

    /** The application context, for the legacy code that has no AppContext at hand. */
    public static Context getInstance() {
        return MBSClient.getInstance();
    }

    public static String getString(int resId) {
        return MBSClient.getInstance().getString(resId);
    }

    public Context getContext() {
        return context;
    }

    public Context getAndroidContext() {
        return context;
    }

    public Context getCurrentContext() {
        return context;
    }

    public Context getDeviceInfo() {
        return context;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSession() {
        return sessionId;
    }

    public void setSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionData() {
        return sessionId;
    }

    public String getUserSessionId() {
        return sessionId;
    }

    public String getRequestContext() {
        return sessionId;
    }

    /** Sets the sign-in data the requests carry; null before a new start or sign-in. */
    public void setAuthInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    /**
     * The version the server knows for a request kind (name, context, type), or null to keep the
     * document's own.
     */
    public String getDocumentVersion(String name, String context, String type) {
        if (versions != null) {
            for (VersionsResponse.Version version : versions) {
                if (version.documentType != null && version.documentType.equals(type)
                        && (version.name == null ? "" : version.name).equalsIgnoreCase(name == null ? "" : name)
                        && (version.context == null ? "" : version.context).equals(context == null ? "" : context)) {
                    return version.version;
                }
            }
        }
        return null;
    }

    /** Forgets the sign-in and what the server said at the start. */
    public void reset() {
        sessionId = null;
        banks = null;
        serverSettings = null;
        versions = null;
    }

    /** Forgets the sign-in only: what the server said at the start stays for the next sign-in. */
    public void clear() {
        sessionId = null;
    }

    /**
     * Ends the session here: forgets the session id. The session's data stays open, since the
     * logoff worker that LogoffController starts just before still writes the closed state there.
     */
    public void clearSession() {
        sessionId = null;
    }
}
