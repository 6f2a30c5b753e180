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

    void hideProgress();

    void showNotice(String message);

    void showProgress();

    void showRetry();

    void showLoginForm();

    void showCredentials(String name, String phone, String smsCode);

    void showEmptyState();

    void showDialog();

    void showTitle(String title);

    void resetNewPinInput();

    void showBusy();

    void showStage(String titleText, String messageText, LoginStage stage);

    void showWaiting();

    void showPair(String value, String pillText);

    void clearFields();

    void showPasswordHint(String message);

    void checkDeviceSecurity();

    boolean isLoginFormOpened();

    void showBankName(String bankName);

    void showError(DocumentError documentError);

    void setButtonEnabled(String buttonName, boolean enabled);

    void reset();

    void showDone();

    void showServerUrl(String url);
}
