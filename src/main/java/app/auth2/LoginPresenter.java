/*
 * Gates login-screen requests on loaded bank data. A request runs at once when the session holds
 * versions and at least one bank. Otherwise it becomes the single pending action, the view is told
 * to show progress and AppConfigLoader reloads. When the run finishes, onLoaded shows the login
 * form, then either shows the first error or runs the pending action. View updates go through a
 * main-looper Handler that exists only between attachView and detachView, and the view is
 * rechecked for null when each post runs.
 */
package app.auth2;

import android.os.Handler;
import android.os.Looper;

import app.client.AppContext;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.bank.MyBankResponse;
import com.valritix.mbcphone.screen.model.docs.init.VersionsResponse;

import java.util.List;

public class LoginPresenter {

    private LoginView view;
    private Handler handler;
    private AppConfigLoader loader;
    /**
     * Holds at most one deferred request; a later request before loading ends replaces it.
     */
    private DeferredAction pending;

    /**
     * Package-private so PresenterStateSetter can set it during injection; hasBankData and
     * getServiceUrl read it, so it must be set before any request.
     */
    AppContext session;

    public LoginPresenter() {
        MBSClient.getAppComponent().injectLoginPresenter(this);
        this.loader = new AppConfigLoader();
        // Every finished loader run is routed to onLoaded.
        loader.listener = es -> this.onLoaded(es);
    }

    public void attachView(LoginView view) {
        this.view = view;
        // The handler posts view updates to the main thread and exists only while a view is
        // attached.
        handler = new Handler(Looper.getMainLooper());
    }

    public void detachView() {
        this.view = null;
        // With the handler null, later load results are not shown, though a pending action still
        // runs.
        this.handler = null;
    }

    private interface DeferredAction {
        void run();
    }

    public void requestChat(ScreenNavigator navigator) {
        if (hasBankData()) {
            navigator.openChat();
        } else {
            enqueue(() -> navigateChat(navigator));
        }
    }

    private static void navigateChat(ScreenNavigator navigator) {
        navigator.openChat();
    }

    public void requestAtmsOffices(ScreenNavigator navigator) {
        if (hasBankData()) {
            navigator.openAtmsOffices();
        } else {
            enqueue(() -> navigateAtmsOffices(navigator));
        }
    }

    private static void navigateAtmsOffices(ScreenNavigator navigator) {
        navigator.openAtmsOffices();
    }

    /**
     * A null service URL opens nothing, whether the request runs at once or after loading.
     */
    public void requestServiceUrl(ScreenNavigator navigator) {
        if (hasBankData()) {
            String url = getServiceUrl();
            if (url != null) {
                navigator.openServiceUrl(url);
            }
        } else {
            enqueue(() -> navigateServiceUrl(navigator));
        }
    }

    private void navigateServiceUrl(ScreenNavigator navigator) {
        String url = getServiceUrl();
        if (url != null) {
            navigator.openServiceUrl(url);
        }
    }

    public void requestRates(ScreenNavigator navigator) {
        if (hasBankData()) {
            navigator.openRates();
        } else {
            enqueue(() -> navigateRates(navigator));
        }
    }

    private static void navigateRates(ScreenNavigator navigator) {
        navigator.openRates();
    }

    public void requestRecovery(ScreenNavigator navigator) {
        if (hasBankData()) {
            navigator.openRecovery();
        } else {
            enqueue(() -> navigateRecovery(navigator));
        }
    }

    private static void navigateRecovery(ScreenNavigator navigator) {
        navigator.openRecovery();
    }

    public void requestResetPin(MessageSink sink) {
        if (hasBankData()) {
            sink.resetPin();
        } else {
            enqueue(() -> applyResetPin(sink));
        }
    }

    private static void applyResetPin(MessageSink sink) {
        sink.resetPin();
    }

    /**
     * Never deferred; the PC QR code scan does not wait for bank data.
     */
    public void requestPcQrScan(ScreenNavigator navigator) {
        navigator.openPcQrScan();
    }

    public void requestAbout(ScreenNavigator navigator) {
        if (hasBankData()) {
            navigator.openAbout();
        } else {
            enqueue(() -> navigateAbout(navigator));
        }
    }

    private static void navigateAbout(ScreenNavigator navigator) {
        navigator.openAbout();
    }

    public void requestSignIn(boolean autoLogin, String login, String password, MessageSink sink) {
        if (hasBankData()) {
            sink.signIn(autoLogin, login, password);
        } else {
            enqueue(() -> applySignIn(sink, autoLogin, login, password));
        }
    }

    private static void applySignIn(MessageSink sink, boolean autoLogin, String login, String password) {
        sink.signIn(autoLogin, login, password);
    }

    public void requestSubmitPin(String pin, boolean usePinHash, MessageSink sink) {
        if (hasBankData()) {
            sink.submitPin(pin, usePinHash);
        } else {
            enqueue(() -> applySubmitPin(sink, pin, usePinHash));
        }
    }

    private static void applySubmitPin(MessageSink sink, String pin, boolean usePinHash) {
        sink.submitPin(pin, usePinHash);
    }

    public void requestSubmitPin(String pin, boolean usePinHash, boolean useTouchId, MessageSink sink) {
        if (hasBankData()) {
            sink.submitPin(pin, usePinHash, useTouchId);
        } else {
            enqueue(() -> applySubmitPin(sink, pin, usePinHash, useTouchId));
        }
    }

    private static void applySubmitPin(MessageSink sink, String pin, boolean usePinHash, boolean useTouchId) {
        sink.submitPin(pin, usePinHash, useTouchId);
    }

    /**
     * Overwrites any earlier pending action and starts a fresh reload even if one is already
     * running.
     */
    private void enqueue(DeferredAction action) {
        pending = action;
        notifyLoading();
        loader.reload();
    }

    private void notifyLoaded() {
        if (handler != null) {
            handler.post(() -> notifyLoginForm());
        }
    }

    private void notifyLoginForm() {
        // The field is read once so the null check and the call use the same reference.
        LoginView view = this.view;
        if (view != null) {
            view.showLoginForm();
        }
    }

    private void notifyLoadError(DocumentError error) {
        if (handler != null) {
            handler.post(() -> notifyError(error));
        }
    }

    private void notifyError(DocumentError error) {
        LoginView view = this.view;
        if (view != null) {
            view.showError(error);
        }
    }

    private void notifyLoading() {
        if (handler != null) {
            handler.post(() -> notifyProgress());
        }
    }

    private void notifyProgress() {
        LoginView view = this.view;
        if (view != null) {
            view.showProgress();
        }
    }

    /**
     * Takes the first bank and its first service. Returns null when there is no bank or that bank
     * lists no services.
     */
    private String getServiceUrl() {
        List<MyBankResponse.BankDetails> banks = session.banks;
        if (banks == null || banks.isEmpty()) {
            return null;
        }
        MyBankResponse.BankDetails bankDetails = banks.get(0);
        List<MyBankResponse.Service> services = bankDetails.services;
        String url = null;
        if (services != null && services.size() > 0) {
            url = bankDetails.services.get(0).url;
        }
        return url;
    }

    private boolean hasBankData() {
        // Both lists must be non-empty: versions loaded but banks null gives false, so the request
        // is deferred and a reload starts.
        List<VersionsResponse.Version> versions = session.versions;
        if (versions != null && versions.size() > 0) {
            List<MyBankResponse.BankDetails> banks = session.banks;
            return banks != null && banks.size() > 0;
        }
        return false;
    }

    private void onLoaded(DocumentError[] errors) {
        // The login form is posted even when errors follow, replacing the progress shown by
        // enqueue.
        notifyLoaded();
        if (errors != null && errors.length > 0) {
            // Only the first error is shown, and the pending action is neither run nor cleared.
            notifyLoadError(errors[0]);
            return;
        }
        // Pending is cleared before running, so an action that calls enqueue again keeps its new
        // pending entry.
        DeferredAction next = this.pending;
        this.pending = null;
        if (next != null) {
            // Runs on the thread that delivered the loader callback, not through the handler.
            next.run();
        }
    }

}
