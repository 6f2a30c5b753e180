/*
 * Drives the login screen by reading server lists, PIN and feature settings from injected stores
 * and forwarding UI changes to an attached LoginView. attachView creates a main-looper Handler,
 * and most actions are posted through it, so while no view is attached (handler null) those posts
 * are dropped. Each posted runnable re-checks the view before touching it, because detachView may
 * clear it after the post but before the runnable runs. Server changes are written to the server
 * store first and then post a view reset and reload. Chat, rates and offices actions also clear
 * the current server's cookies, and the session when a view is attached, before opening their
 * screen.
 */
package com.valritix.mbcphone.screen.auth.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.FunctionalitySettings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import okhttp3.OkHttpClient;

import app.account.ChatSettings;
import app.client.AppContext;
import app.client.CookieStore;
import app.client.PinPrefs;
import core.AppInfo;
import app.base.CookieManager;

public class LoginPresenter implements LoginContract<LoginView> {
    /**
     * Set by attachView and cleared by detachView; read directly in attachView and otherwise only
     * inside posted runnables.
     */
    private LoginView view;

    /**
     * Non-null only between attachView and detachView; every post helper checks it, which is how
     * calls made with no view attached become no-ops.
     */
    private Handler handler;
    private boolean setPinAfterLogin;
    /**
     * Cached from feature settings in attachView and handed to the view when recovery is opened.
     */
    private boolean restoreAccessEnabled;

    @Override
    public void selectServer(String server, List<String> servers) {
        serverStorage.setServers(servers);
        serverStorage.setServerInfo(null);
        // server must not be null, since equals is called on it. Example: re-selecting the current
        // server only stores the list and clears server info, with no reload.
        if (!server.equals(serverStorage.getSelectedServer())) {
            serverStorage.setSelectedServer(server);
            postResetAndReload();
        }
    }

    @Override
    public void showAddServerDialog() {
        // Posts the add-server dialog. Nothing is posted while no view is attached.
        if (handler != null) {
            handler.post(this::notifyShowAddServerDialog);
        }
    }

    @Override
    public void setSetPinAfterLogin(boolean setPinAfterLogin) {
        this.setPinAfterLogin = setPinAfterLogin;
        // Field and stored setting change together; attachView later reloads the field from the
        // store.
        settingsStorage.setSetPinAfterLogin(setPinAfterLogin);
    }

    @Override
    public boolean isCredentialsValid(String login, String password) {
        // TextUtils.isEmpty treats null as empty, so ("user", null) and ("", "pw") both give
        // false; each value needs at least one character.
        return !(TextUtils.isEmpty(login) || TextUtils.isEmpty(password));
    }

    @Override
    public void updateLoginEnabled(String login, String password) {
        postLoginButtonEnabled(isCredentialsValid(login, password));
    }

    @Override
    public void openRates() {
        if (handler != null) {
            handler.post(this::clearSessionAndOpenRates);
        }
    }

    @Override
    public void attachView(LoginView view) {
        this.view = view;
        // The handler must exist before the post helpers below run, or their posts would be
        // dropped.
        this.handler = new Handler(Looper.getMainLooper());
        // Also primes the setPinAfterLogin field from stored settings.
        view.setSetPinChecked(setPinAfterLogin = settingsStorage.isSetPinAfterLogin());
        FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        // Only the exact value "1" shows the set-PIN switch. A missing or any other value hides
        // it.
        if ("1".equals(settings.getSetting("Auth", FunctionalitySettings.SettingKey.AUTH_PIN_CODE.toString()))) {
            postShowSetPinCheckbox();
        } else {
            postHideSetPinCheckbox();
        }

        // Same exact-"1" rule as the set-PIN switch; the cached result is what openRecovery later
        // passes on.
        restoreAccessEnabled = "1".equals(settings.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_RECOVERY_ENABLED.toString()));
        // These direct calls take effect at once, while the posted set-PIN and chat updates run
        // after the current main-thread message.
        view.setRemindLoginText(restoreAccessEnabled);
        view.setRemindLoginVisible(true);
        view.setDemoVisible(false);
        postChatVisible(ChatSettings.isUnauthorizedChatMode());
        view.setPcQrScanVisible(MBSClient.getInstance().getElbeTor().isEnabled());
        view.setServerDebugVisible(false);
    }

    @Override
    public void loadServers() {
        // Storage is read on the calling thread now; only the display is posted, so the view gets
        // a snapshot taken at this call.
        List<String> servers = serverStorage.getServers();
        String selected = serverStorage.getSelectedServer();
        if (handler != null){
            handler.post(() -> showServerList(servers, selected));
        }
    }

    @Override
    public void addServer(String server) {
        server = server.replace("sbns-mobile/", "sbns-mobile");
        List<String> list = serverStorage.getServers();
        // Appended without a duplicate check; containsServer is the host-and-port check.
        list.add(server);
        serverStorage.setServers(list);
        serverStorage.setSelectedServer(server);
        postResetAndReload();
    }

    @Override
    public boolean containsServer(String url) {
        try {
            URI uri = new URI(url);
            for (String server : serverStorage.getServers()){
                URI u = new URI(server);
                if (u.getHost().equals(uri.getHost()) && u.getPort() == uri.getPort())
                    return true;
            }
        } catch (URISyntaxException e) {

        }
        // Reached when nothing matched, or when the argument or a stored entry met before any
        // match fails to parse.
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void detachView() {
        // Clearing the handler first makes later post calls no-ops; runnables already queued still
        // run but find view null.
        this.handler = null;
        this.view = null;
    }

    @Override
    public void openPcQrScan() {
        if (handler != null) {
            handler.post(this::notifyOpenPcQrScan);
        }
    }

    @Override
    public void openChat() {
        if (handler != null) {
            handler.post(this::clearSessionAndOpenChat);
        }
    }

    @Override
    public void openAbout() {
        if (handler != null) {
            handler.post(this::notifyOpenAbout);
        }
    }

    @Override
    public void openRecovery() {
        postOpenRecovery(restoreAccessEnabled);
    }

    @Override
    public void openAtmsOffices() {
        if (handler != null) {
            handler.post(this::clearSessionAndOpenAtmsOffices);
        }
    }

    @Override
    public void openServiceUrl(String url) {
        if (handler != null) {
            handler.post(() -> notifyOpenUrl(url));
        }
    }

    /**
     * Post hiding the set-PIN switch to the view by handler
     */
    private void postHideSetPinCheckbox() {
        if (handler != null) {
            handler.post(this::hideSetPinCheckbox);
        }
    }

    /**
     * Post the sign-in reset and bank data reload for the chosen server to the view by handler
     */
    private void postResetAndReload() {
        if (handler != null) {
            handler.post(this::resetAndReload);
        }
    }

    /**
     * Post {@link LoginPresenter#setChatVisible(boolean)} to the main thread by handler
     *
     * @param visible show or hide the chat button - depending on true/false
     */
    private void postChatVisible(final boolean visible) {
        if (handler != null) {
            handler.post(() -> setChatVisible(visible));
        }
    }

    private void postLoginButtonEnabled(final boolean isLoginValid) {
        if (handler != null) {
            handler.post(() -> setLoginButtonEnabled(isLoginValid));
        }
    }

    private void postShowSetPinCheckbox() {
        if (handler != null) {
            handler.post(this::showSetPinCheckbox);
        }
    }

    private void postOpenRecovery(boolean restoreAccess) {
        if (handler != null) {
            handler.post(() -> openRecovery(restoreAccess));
        }
    }

    private void notifyOpenAbout() {
        if (view != null) {
            view.openAbout();
        }
    }

    /**
     * The session is cleared only with a view attached, but cookies for the selected server's URL
     * are cleared either way; the cast needs the client's cookie jar to be a CookieManager.
     */
    private void clearSessionAndOpenChat() {
        if (view != null) {
            sessionHolder.setSession(null);
        }
        ((CookieManager) httpClient.cookieJar()).clearCookies(AppInfo.getServerUrl(serverStorage));
        if (view != null) {
            view.openChat();
        }
    }

    /**
     * Same steps as clearSessionAndOpenChat, ending in the offices screen.
     */
    private void clearSessionAndOpenAtmsOffices() {
        if (view != null) {
            sessionHolder.setSession(null);
        }
        ((CookieManager) httpClient.cookieJar()).clearCookies(AppInfo.getServerUrl(serverStorage));
        if (view != null) {
            view.openAtmsOffices();
        }
    }

    /**
     * Open the given URL, or toast when it is empty
     *
     * @param url the URL to open
     */
    private void notifyOpenUrl(String url) {
        // The URL reaches the view as given; no emptiness check happens here.
        if (view != null) {
            view.openUrl(url);
        }
    }

    /**
     * Same steps as clearSessionAndOpenChat, ending in the rates screen.
     */
    private void clearSessionAndOpenRates() {
        if (view != null) {
            sessionHolder.setSession(null);
        }
        ((CookieManager) httpClient.cookieJar()).clearCookies(AppInfo.getServerUrl(serverStorage));
        if (view != null) {
            view.openRates();
        }
    }

    /**
     * Show the add-server dialog
     */
    private void notifyShowAddServerDialog() {
        if (view != null) {
            view.showAddServerDialog();
        }
    }

    /**
     * Show servers list dropdown
     *
     * @param servers  servers list
     * @param selected selected server
     */
    private void showServerList(List<String> servers, String selected) {
        if (view != null) {
            view.showServerList(servers, selected);
        }
    }

    private void notifyOpenPcQrScan() {
        if (view != null) {
            view.openPcQrScan();
        }
    }

    private void hideSetPinCheckbox() {
        if (view != null) {
            view.hideSetPinCheckbox();
        }
    }

    private void resetAndReload() {
        if (view != null) {
            view.resetAndReload();
        }
    }

    private void setChatVisible(boolean visible) {
        if (view != null) {
            view.setChatVisible(visible);
        }
    }

    private void setLoginButtonEnabled(boolean enabled) {
        if (view != null) {
            view.setLoginButtonEnabled(enabled);
        }
    }

    private void showSetPinCheckbox() {
        if (view != null) {
            view.showSetPinCheckbox();
        }
    }

    private void openRecovery(boolean restoreAccess) {
        if (view != null) {
            view.openRecovery(restoreAccess);
        }
    }

    /**
     * Package-private so the same-package injector can set them; none is null-checked, so all four
     * must be set before attachView or any server or session action.
     */
    CookieStore serverStorage;
    OkHttpClient httpClient;
    PinPrefs settingsStorage;
    AppContext sessionHolder;
}
