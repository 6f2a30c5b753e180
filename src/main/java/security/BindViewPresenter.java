/*
 * setView paints the initial switch states from AppContext and PinPrefs and starts loading the
 * signing keys. chooseKey and setLastAuthEnabled send server requests whose listeners post results
 * through a main-looper Handler, while the fingerprint methods change PinPrefs at once. The keys
 * list is shared state: showSignatures replaces it, showDefaultKey flips its enabled flags and
 * selectSignTool shows it. Posted callbacks check view for null because unbindView may have run
 * first; the public user-action methods do not check, so they expect a bound view.
 */
package security;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.client.AppContext;
import app.client.PinPrefs;
import app.settings.SetDefaultSignaturePresenter;
import app.settings.SetDefaultSignatureView;
import app.settings.ShowLastAuthPresenter;
import app.settings.ShowLastAuthView;
import app.settings.SignaturesListPresenter;
import app.settings.SignaturesListView;
import mvp.Presenter;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.CryptoKeyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the security settings screen: quick login by fingerprint (a PIN is set first when
 * there is none), the last-login notice and the default signing tool, the last two kept on the
 * server. The server's answers come on a worker thread and are handed to the main thread.
 */
public class BindViewPresenter implements Presenter<SecurityView> {
    /**
     * Both are set by SecurityPresenterMembersInjector and must be in place before setView, which
     * reads them.
     */
    AppContext appContext;
    PinPrefs pinPrefs;

    /**
     * Tied to the main looper, so each posted lambda runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SecurityView view;
    /**
     * Starts empty, so selectSignTool shows no keys before the first load; each load result
     * replaces it rather than merging.
     */
    private List<CryptoKeyInfo> keys = new ArrayList<>();

    @Override
    public void setView(SecurityView view) {
        this.view = view;
        view.setFingerprintVisible(appContext.fingerprintAvailable && pinPrefs.isServerTouchAllowed());
        // Checked only when the user opted in and a PIN hash exists; an opt-in without a stored
        // PIN shows unchecked.
        view.setFingerprintChecked(pinPrefs.isTouchUsed() && !TextUtils.isEmpty(pinPrefs.getPinHash()));
        // Hidden until the key list arrives; showSignatures reveals it only when there is at least
        // one key.
        view.setDefaultSignVisible(false);
        loadSignatures();
    }

    @Override
    public void unbindView() {
        view = null;
    }

    private void loadSignatures() {
        SignaturesListPresenter request = new SignaturesListPresenter();
        request.listener = new SignaturesListView.SignaturesListListener() {
            @Override
            public void onSuccess(List<CryptoKeyInfo> result) {
                handler.post(() -> showSignatures(result));
            }

            @Override
            public void onError(DocumentError error) {
                handler.post(() -> showError(error));
            }
        };
        request.loadSignatures(null, appContext.getSessionId());
    }

    private void showSignatures(List<CryptoKeyInfo> result) {
        keys = result;
        if (view != null) {
            view.setDefaultSignVisible(!keys.isEmpty());
            // The chooser button needs at least two keys; with one key there is nothing to switch
            // to.
            view.setSignToolButtonVisible(keys.size() > 1);
            // Writes the name of each enabled key in turn, so with several enabled the last one
            // wins, and with none enabled the name is left unchanged.
            for (CryptoKeyInfo key : keys) {
                if (key.isEnabled()) {
                    view.setSignToolName(key.toString());
                }
            }
        }
    }

    private void showError(DocumentError error) {
        if (view != null) {
            view.setLoading(false);
            // Falls back to the generic unknown-error text when the error or its message is
            // missing, and clears the loading state set by chooseKey or setLastAuthEnabled.
            view.showError(error != null && error.message != null ? error.message.text : appContext.context.getString(R.string.error_unknown_desc));
        }
    }

    public void selectSignTool() {
        view.showCryptoKeys(keys);
    }

    /** Makes the chosen key the default signing tool on the server. */
    public void chooseKey(final CryptoKeyInfo key) {
        view.setLoading(true);
        SetDefaultSignaturePresenter request = new SetDefaultSignaturePresenter();
        request.listener = new SetDefaultSignatureView.SetDefaultSignatureListener() {
            @Override
            public void onSuccess(String alias) {
                handler.post(() -> showDefaultKey(key));
            }

            @Override
            public void onError(DocumentError error) {
                handler.post(() -> showError(error));
            }
        };
        request.setDefaultSignature(key.getAlias(), appContext.getSessionId(), signatureType(key.getKeyType()));
    }

    private void showDefaultKey(CryptoKeyInfo key) {
        for (CryptoKeyInfo k : keys) {
            // Identity comparison: only the very object passed to chooseKey becomes enabled and
            // every other key is disabled; if that object is not in the list, all end up disabled.
            k.setEnabled(k == key);
        }
        if (view != null) {
            view.setLoading(false);
            view.setSignToolName(key.toString());
        }
    }

    /** The type codes of SignaturesListPresenter, the other way round. */
    private static String signatureType(ConfirmationMethod method) {
        // For example, E_TOKEN gives "3"; any other method, including null, gives null.
        if (method == ConfirmationMethod.SMS) {
            return "1";
        }
        if (method == ConfirmationMethod.E_TOKEN) {
            return "3";
        }
        return method == ConfirmationMethod.PAY_CONTROL ? "4" : null;
    }

    /** Turns the last-login notice on or off on the server; a failure puts the switch back. */
    public void setLastAuthEnabled(final boolean enabled) {
        view.setLoading(true);
        ShowLastAuthPresenter request = new ShowLastAuthPresenter();
        request.listener = new ShowLastAuthView.ShowLastAuthListener() {
            @Override
            public void onSuccess(boolean show) {
                // Stored on the listener's thread before the post, using the server's answer
                // (show) rather than the value requested.
                MBSClient.getInstance().getForegroundState().getSession().getParameters()
                        .setProperty("ShowLastAuthEnabled", show ? "1" : "0");
                handler.post(() -> {
                    if (view != null) {
                        view.setLoading(false);
                    }
                });
            }

            @Override
            public void onError(DocumentError error) {
                handler.post(() -> {
                    if (view != null) {
                        // Puts the switch back to where it was before the user's tap.
                        view.setLastAuthChecked(!enabled);
                    }
                    showError(error);
                });
            }
        };
        request.showLastAuth(appContext.getSessionId(), enabled);
    }

    /** Turning quick login on needs a PIN; turning it off is confirmed first. */
    public void setFingerprintEnabled(boolean enabled) {
        if (!enabled) {
            // Nothing changes yet; confirmFingerprintOff applies or undoes the choice once the
            // dialog is answered.
            view.showFingerprintOffDialog(appContext.context.getString(R.string.use_touch_for_auth));
        } else if (TextUtils.isEmpty(pinPrefs.getPinHash())) {
            // With no PIN yet, the PIN screen opens, and onPinCodeSet or onPinCodeCancelled settle
            // the switch.
            view.openSetPinCode();
        } else {
            pinPrefs.setTouchUsed(true);
        }
    }

    public void confirmFingerprintOff(boolean confirmed) {
        if (confirmed) {
            pinPrefs.setTouchUsed(false);
        } else {
            // Declined: the switch the user turned off is set back on.
            view.setFingerprintChecked(true);
        }
    }

    public void onPinCodeSet(String pinCode) {
        // An empty or null PIN counts as not set, so quick login stays off and the switch
        // unchecked.
        boolean set = !TextUtils.isEmpty(pinCode);
        pinPrefs.setTouchUsed(set);
        view.setFingerprintChecked(set);
    }

    public void onPinCodeCancelled() {
        view.setFingerprintChecked(false);
    }
}
