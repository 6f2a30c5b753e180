/*
 * Runs an access check for the current user session and copies its result into the client
 * profile's session. The manager owns an AccessChecker whose listener is the manager itself. A
 * successful check arrives in onAccessAvailable, which stores the response, counts it and applies
 * it. Errors go straight to the outer listener. reloadDictionary starts a dictionary worker,
 * resets the counter and sends a new check. The outer listener hears onReady at most once and is
 * then cleared, so each reload needs a listener assigned again before the reply arrives.
 */
package app.auth;

import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.auth.GetAvailableAccessResponse;
import com.valritix.mbcphone.structures.ClientProfile;

import app.client.AppContext;

import java.util.Properties;

public class AccessManager implements AccessCallback {
    public interface Listener {
        void onError(DocumentError error);
        void onReady();
    }
    public Listener listener;
    /**
     * Read by reloadDictionary and applySession, so it must be set by injection or through
     * AccessManagerAccessor before either runs.
     */
    AppContext environment;
    /**
     * Responses received since the last reset; volatile so a write on one thread is visible to
     * others.
     */
    private volatile int responseCount;
    private GetAvailableAccessResponse accessResponse;
    private AccessChecker accessChecker;

    public AccessManager() {
        MBSClient.getAppComponent().injectAccessManager(this);

        accessChecker = new AccessChecker();
        // Wires the checker's results back into onError and onAccessAvailable below.
        accessChecker.listener = this;
    }

    @Override
    public void onError(DocumentError error) {
        if (listener != null)
            listener.onError(error);
    }

    @Override
    public void onAccessAvailable(GetAvailableAccessResponse response) {
        accessResponse = response;
        responseCount++;
        applySession();
    }

    // Copies the received access data into the current session and notifies the listener once.
    private void applySession() {
        // Passes only after a response has been counted since reloadDictionary zeroed the count;
        // onAccessAvailable increments before calling, so on that path this check always passes.
        if (responseCount < 1) {
            return;
        }

        // A null response skips every profile update but still reaches the listener notification
        // below.
        if (accessResponse != null) {
            MBSClient context = (MBSClient) environment.getContext().getApplicationContext();
            ClientProfile profile = context.getForegroundState().getClientProfile();

            // accessState is read without a null check, so any response that reaches this line
            // must carry it.
            profile.getSession().setDeviceState(accessResponse.accessState.access);
            if (accessResponse.userDetails != null) {
                profile.getSession().setEmail(accessResponse.userDetails.email);
                profile.getSession().setPhone(accessResponse.userDetails.phone);
                profile.getSession().setFullName(accessResponse.userDetails.fullName);
            }
            if (accessResponse.webimInfo != null) {
                profile.getSession().setWebimClientFields(accessResponse.webimInfo.clientFields);
            }
            if (accessResponse.accessRecovery != null) {
                profile.getSession().setAccessRecoveryInfo(accessResponse.accessRecovery.recoveryShowHint);
            }
            if (accessResponse.lastAuth != null) {
                Properties session = profile.getSession().getParameters();
                // Both flags receive the same showMessage value.
                session.put("ShowLastAuthEnabled", accessResponse.lastAuth.showMessage);
                session.put("NeedShowLastAuth", accessResponse.lastAuth.showMessage);
                session.put("LastAuthMsg", accessResponse.lastAuth.message);
            }
            if (accessResponse.userDelegatesInfo != null) {
                for (GetAvailableAccessResponse.CustomerBindingInfo info : accessResponse.userDelegatesInfo.customerBindingInfos) {
                    // Bindings whose customer id is null or empty are skipped, since
                    // TextUtils.isEmpty treats null as empty.
                    if (!TextUtils.isEmpty(info.customerId)) {
                        profile.getSession().addBinding(info);
                    }
                }
            }

            // Pushes the edited session to the user session only after all optional blocks have
            // been applied.
            context.getUserSession().updateSession(profile.getSession());
        }

        if (listener != null) {
            listener.onReady();
            // Clearing the listener makes readiness a one-shot signal; later errors and readiness
            // calls are ignored until a new listener is assigned.
            listener = null;
        }
    }

    public void reloadDictionary() {
        MBSClient context = (MBSClient) environment.getContext().getApplicationContext();
        ClientProfile profile = context.getForegroundState().getClientProfile();
        // Starts the dictionary cache worker for the current profile; the arguments are passed
        // through unchanged.
        context.getForegroundState().startWorker(
                null,
                "com.valritix.mbcphone.threads.worker.DictionaryCacheDataWorker.",
                profile,
                126, null);

        // Resetting before sending means applySession acts only once the reply to this new request
        // has been counted.
        responseCount = 0;
        accessChecker.checkAccess(environment.getUserSessionId());
    }

    // Intentionally does nothing.
    public void onMessage(String message) {}
}
