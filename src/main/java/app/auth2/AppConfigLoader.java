/*
 * Loads the app's startup configuration as a chain of four network steps: a config file giving the
 * bank URL and a session header name, the versions list, an optional style document, and the bank
 * details. Each step's listener starts the next one. Every step reports through onStepDone, which
 * counts to four and then hands the collected errors to the LoadCallback. Each error path leaves
 * the counter at three before its own onStepDone, so the run ends there. A successful bank step
 * writes a business card, server settings and functionality settings into the client's user
 * session, and reload starts each run.
 */
package app.auth2;

import android.text.TextUtils;

import app.bank.BankInfoListener;
import app.bank.BankInfoLoader;
import app.bank.StyleListener;
import app.bank.StyleLoader;
import app.client.AppContext;
import app.client.CookieStore;
import app.config.ConfigLoader;
import core.AppInfo;
import app.base.CookieManager;
import app.ui2.SettingsCache;
import app.util.ThemeUtils;
import app.versions.VersionsListener;
import app.versions.VersionsLoader;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.common.SuffixResponse;
import com.valritix.mbcphone.screen.model.docs.bank.MyBankResponse;
import com.valritix.mbcphone.screen.model.docs.bank.StyleResponse;
import com.valritix.mbcphone.screen.model.docs.init.VersionsResponse;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BankBusinessCard;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.ServerSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

public class AppConfigLoader {

    /**
     * These fields are package-private so LoaderDependencySetter can fill them during the
     * injection in the constructor; reload and the listeners read them, so they must be set before
     * reload.
     */
    CookieStore prefs;
    AppContext session;
    OkHttpClient httpClient;

    private BankInfoLoader bankLoader;
    private ConfigLoader configLoader;
    private VersionsLoader versionLoader;
    private StyleLoader styleLoader;

    /**
     * Counts finished steps in the current run and reaches 4 on completion. With style the success
     * path is config 1, versions 2, style 3, bank 4; without style, versions sets 3 and bank makes
     * 4.
     */
    private int stepCount;
    /**
     * Errors gathered during the current run in the order reported; reload clears them.
     */
    List<DocumentError> errors;

    /**
     * Called once per run, when the counter reaches exactly 4; without a listener the run still
     * completes but nothing is told.
     */
    public LoadCallback listener;

    /**
     * Receives the run's errors as an array, empty when every step succeeded.
     */
    public interface LoadCallback  {
        void onFinished(DocumentError[] errors);
    }

    public AppConfigLoader() {
        // Injection runs first so session, prefs and httpClient are in place before any listener
        // below can run.
        MBSClient.getAppComponent().injectAppConfigLoader(this);

        this.bankLoader = new BankInfoLoader();
        this.configLoader = new ConfigLoader();
        this.versionLoader = new VersionsLoader();
        this.styleLoader = new StyleLoader();

        errors = new ArrayList<>();

        bankLoader.listener = new BankInfoListener() {
            @Override
            public void onError(DocumentError error) {
                // The counter is not changed here because the bank step only starts with the
                // counter at 3, so this call brings it to 4 and ends the run; the
                // wrong-server-type path below ends here too.
                errors.add(error);
                onStepDone();
            }

            @Override
            public void onLoaded(List<MyBankResponse.BankDetails> list, MyBankResponse.ServerSettings serverSettings, MyBankResponse.FunctionalitySettings functionalitySettings) {
                // Banks and server settings go into the session before any check and are cleared
                // again if the first bank is rejected.
                AppContext sessionBase = session;
                sessionBase.banks = list;
                sessionBase.serverSettings = serverSettings;

                // Requires the application context to be the MBSClient instance, since the card,
                // settings and session calls all go through it.
                MBSClient client = (MBSClient) sessionBase.getCurrentContext().getApplicationContext();

                // Requires a non-null list; with an empty list no card is saved, but server
                // settings are still applied and the step still completes.
                if(list.size() > 0) {
                    MyBankResponse.BankDetails bankDetails = list.get(0);
                    // Only the server type 0 is accepted here
                    if(bankDetails.dbo != 0) {
                        sessionBase.banks = null;
                        sessionBase.serverSettings = null;
                        onError(new DocumentError(sessionBase.context.getString(R.string.wrong_server_type)));
                        // Returning skips the onStepDone at the end, since onError already counted
                        // this step.
                        return;
                    }

                    BankBusinessCard card = new BankBusinessCard();
                    String sid = prefs.getSidHeader();
                    // The header is added only when the config step stored a header name, with the
                    // literal value [SID].
                    if(sid != null) {
                        card.getHttpHeaders().put(sid, "[SID]");
                    }
                    card.setBankSystem(bankDetails.dbo);
                    card.setUniqueSystemId(bankDetails.uniqueDboId);
                    card.setBankBic(bankDetails.BIK);
                    card.setHotLinePhone(bankDetails.supportPhone);
                    card.setLastModified(String.valueOf(bankDetails.updated));
                    card.setNameShort(bankDetails.name);
                    card.setBankSystem(bankDetails.dbo);
                    card.setDateTimeCreate(bankDetails.updated);
                    card.setServerTimeZone((int) bankDetails.timeZone);
                    card.setHotLineMail(bankDetails.email);
                    card.setId(1);

                    MyBankResponse.Service service = null;
                    List<MyBankResponse.Service> services = bankDetails.services;
                    // Only the first service is used; with none, the news URL stays unset.
                    if (services != null && services.size() > 0) {
                        service = bankDetails.services.get(0);
                    }
                    if (service != null) {
                        card.setUrl(service.url);
                        card.setUrlBankNews(service.url);
                    }

                    // The card's final URL is built from prefs as server URL, bank URL and a
                    // trailing question mark: server S and bank /b give S/b?.
                    card.setUrl(prefs.getServerUrl() + prefs.getBankUrl() + "?");

                    client.getUserSession().saveBankBusinessCard(card);
                    // The screens open before a sign-in (rates, news) read the bank's time zone from it;
                    // the sign-in writes its session into the profile of the card just saved.
                    client.getForegroundState().loadDocument();
                    // A bank that sends SMS crypto settings takes codes signed with the key they derive.
                    client.getForegroundState().getDocument().getCard().setSignEnabled(functionalitySettings != null && functionalitySettings.smscrypto != null);
                }

                ServerSettings ownSettings;
                // The foreground session is cleared before the new settings are applied.
                client.getForegroundState().clearSession();
                final SettingsCache cache = new SettingsCache(client);
                // Starts from the server settings already saved, or a new object when there are
                // none, and loads the response into it.
                ownSettings = client.getUserSession().getServerSettings();

                if (ownSettings == null) {
                    ownSettings = new ServerSettings();
                }
                ownSettings.loadFromResponse(session.serverSettings);
                cache.setServerSettings(ownSettings);

                // Functionality settings are cached and saved only when the response carries them;
                // otherwise this code leaves the saved ones untouched.
                if (functionalitySettings != null) {
                    FunctionalitySettings funcSettings = new FunctionalitySettings();
                    funcSettings.loadFromSettings(functionalitySettings);
                    cache.setFunctionalitySettings(funcSettings);
                    client.getUserSession().saveFunctionalitySettings(funcSettings);
                }
                client.setAppServices(cache);
                client.getUserSession().saveServerSettings(ownSettings);

                AppConfigLoader.this.onStepDone();
            }
        };

        configLoader.listener = new ConfigLoader.Listener() {
            @Override
            public void onError(DocumentError error) {
                // A session is ensured even though the run stops here, so later sign-in calls have
                // one.
                ensureSession();
                // Jumping to 3 makes the next onStepDone reach 4 and end the run, skipping the
                // version, style and bank steps.
                stepCount = 3;
                errors.add(error);
                onStepDone();
            }

            @Override
            public void onLoaded(String bankUrl, SuffixResponse.HttpHeaders httpHeaders) {
                // The bank step reads these: bankUrl builds the card URL and the header name
                // becomes the card's SID header; a null httpHeaders clears the stored name.
                prefs.setBankUrl(bankUrl);
                prefs.setSidHeader(httpHeaders != null ? httpHeaders.info.name : null);
                // Counted before the versions load starts, so the counter is 1 when that step
                // begins.
                onStepDone();

                versionLoader.load();
            }
        };

        versionLoader.listener = new VersionsListener() {
            @Override
            public void onLoaded(List<VersionsResponse.Version> list) {
                // Versions are kept in the session, where LoginPresenter checks them, and saved to
                // the user session after it is ensured open.
                AppConfigLoader.this.session.versions = list;
                ensureSession();
                MBSClient.getInstance().getUserSession().saveVersions(list);
                onStepDone();

                // The style step runs only when the saved versions have a dictionary/style40
                // entry; otherwise the counter is set to 3 so the bank step's completion gives 4.
                if(MBSClient.getInstance().getUserSession().hasVersionInfo("dictionary", "style40", "")) {
                    styleLoader.load();
                } else {
                    stepCount = 3;
                    bankLoader.load();
                }
            }

            @Override
            public void onError(DocumentError error) {
                ensureSession();
                stepCount = 3;
                errors.add(error);
                onStepDone();
            }
        };

        styleLoader.listener = new StyleListener() {
            @Override
            public void onLoaded(StyleResponse response) {
                // The style is applied before the step is counted and before the bank load starts.
                ThemeUtils.applyStyleResponse(response);
                onStepDone();

                bankLoader.load();
            }

            @Override
            public void onError(DocumentError error) {
                // No ensureSession here; setting 3 ends the run on this call without the bank
                // step.
                stepCount = 3;
                errors.add(error);
                onStepDone();
            }
        };
    }

    /** Starts the client session, creating and storing a device id first if there is none. */
    private void ensureSession() {
        // The null check comes first so isOpen is only called on an existing session; an open
        // session is left as it is.
        if (MBSClient.getInstance().getUserSession() == null ||
                !MBSClient.getInstance().getUserSession().isOpen()) {
            String sid = prefs.getDeviceId();
            if (TextUtils.isEmpty(sid)) {
                // A new random UUID is stored so later runs reuse the same device id.
                sid = UUID.randomUUID().toString();
                prefs.setDeviceId(sid);
            }
            MBSClient.getInstance().initSession(sid);
        }
    }

    private void onStepDone() {
        stepCount++;
        // Exact equality means the callback fires once per run; further calls do nothing until
        // reload resets the counter.
        if (stepCount == 4 && listener != null) {
            listener.onFinished(collectErrors());
        }
    }

    /**
     * Returns a new array of the errors collected so far, empty when there are none.
     */
    public DocumentError[] collectErrors() {
        return errors.toArray(new DocumentError[errors.size()]);
    }

    /**
     * Requires the HTTP client's cookie jar to be a CookieManager, since its cookies are replaced
     * from prefs through a cast.
     */
    public void reload() {
        // Counter and errors reset first so the new run's callbacks count from zero.
        stepCount = 0;
        errors.clear();

        session.setAuthInfo(null);

        ((CookieManager) httpClient.cookieJar()).setCookies(AppInfo.createCookies(prefs));

        // Only the config step starts here; each later step is launched from the previous step's
        // listener.
        configLoader.load(prefs.getServerUrl() + "/config.xml");
    }

}
