package app.auth2;

import com.valritix.mbcphone.screen.model.LoginStage;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.auth.GetSignatireMethodsResponse;

import java.util.List;

/**
 * Screen contract for the sign-in flow. LoginPresenter calls only showProgress, showLoginForm and
 * showError, and always through a main-looper Handler. So implementations get those calls on the
 * main thread and never after detachView.
 */
public interface LoginView {

    /**
     * defaultMethodId picks which entry in methods starts selected.
     */
    void showSignatureMethods(List<GetSignatireMethodsResponse.SignatureConfirmation> methods, String defaultMethodId);

    void retryInitIfLoading();

    void showSigninScreen();

    void showUseSensorScreen(String signedPinData);

    void showProgress();

    void showLoginBackground();

    void showLoginForm();

    void showSmsLoginScreen(String title, String code, String codeType);

    void restartFlow();

    void showPinLogin();

    void showTooltip(String message);

    void resetNewPinInput();

    void showPinSetup();

    void showElbeTorAuth(String profileId, String pcKeyId, LoginStage stage);

    void openMainScreen();

    void showPinSetupError(String title, String message);

    void skipVerification();

    void showAlertText(String message);

    void checkDeviceSecurity();

    boolean isLoginFormOpened();

    void showESignError(String message);

    void showError(DocumentError documentError);

    void showUseSensorScreen(String signedPinData, boolean isFingerprintAllowed);

    void resetFlow();

    void showPasswordExpired();

    void addInitError(String text);
}
