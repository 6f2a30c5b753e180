/*
 * Runs the app's sign-in flow as a two-level state machine. A coarse SignInPhase covers the device
 * security check, loading init data, the login form, signing in and signed in; a finer SignInStep
 * is what advanceState switches on. Entry points such as signIn, submitPin, selectSignatureMethod
 * and sendConfirmationCode set a start step and send a request. The listeners wired in the
 * constructor store each response, set the matching stop step or ERROR, and call advanceState,
 * which picks the next request or screen. UI work is posted to a main-looper Handler created in
 * attachView. The fields context, sessionStore, pinStore, httpClient and cookieStore are never
 * assigned in this class and must be set before any flow method runs.
 */
package app.auth2;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.account.DocumentActions;
import app.auth.AccessManager;
import app.auth.AuthCallback;
import app.auth.AuthRequester;
import app.auth.PinCodeApi;
import app.auth.PinCodeManager;
import core.AppInfo;
import app.base.CookieManager;
import mvp.Presenter;
import app.client.AppContext;
import app.client.CookieStore;
import app.client.LoginPrefs;
import app.client.PinPrefs;
import app.db.BaseDao;
import app.ui2.SignBundleFactory;
import app.util.PushMessageUi;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.LoginStage;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.common.StepVerification;
import com.valritix.mbcphone.screen.model.docs.auth.CheckConfirmationCodeResponse;
import com.valritix.mbcphone.screen.model.docs.auth.ConfirmationCodeResponse;
import com.valritix.mbcphone.screen.model.docs.auth.GetSignatireMethodsResponse;
import com.valritix.mbcphone.screen.model.docs.auth.SendDeviceMacResponse;
import com.valritix.mbcphone.screen.model.docs.auth.SigninByLoginAndPasswordResponse;
import com.valritix.mbcphone.screen.model.docs.auth.SigninByPinResponse;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.LimitMode;
import com.valritix.mbcphone.widget.action.model.ActionFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class SignInPresenter implements Presenter, MessageSink {
    /**
     * Set by attachView and cleared by detachView; every show method checks it for null before
     * touching the screen.
     */
    private LoginView view;
    /**
     * Main-looper handler, null before attachView and after detachView. While it is null every
     * post helper silently drops its UI update, but the state fields still change.
     */
    private Handler handler;
    /**
     * Set by signIn, or filled from the saved login in dispatchPhase when still null;
     * LOAD_ADDITIONAL_DATA_STOP saves it with the session.
     */
    private String login;
    /**
     * When true, LOAD_ADDITIONAL_DATA_STOP skips saving the login to sessionStore but still saves
     * the session.
     */
    private boolean autoLogin;
    /**
     * The SIGN_IN_STOP step reads this and pinVerification, so whichever is non-null decides the
     * next step; resetFlow nulls both.
     */
    private SigninByLoginAndPasswordResponse.Verification loginVerification;
    private SigninByPinResponse.Verification pinVerification;
    /**
     * Read only by VERIFICATION_STOP; it comes from the device MAC response or from
     * skipVerification.
     */
    private SendDeviceMacResponse.Verification macVerification;
    /**
     * With more than one method the user gets a chooser; otherwise the first one is selected
     * automatically.
     */
    private List<GetSignatireMethodsResponse.SignatureConfirmation> signatureMethods;
    /**
     * Shown as the prefilled value on the device (non-SMS) code screen.
     */
    private String confirmationCode;
    /**
     * Chooses the SMS or device labels on the code screen and which fields buildSignBundle writes.
     */
    private GetSignatireMethodsResponse.SignatureType signatureType;
    /**
     * Filled by the two-argument submitPin when creating a PIN and read by the SETUP_PIN_COMPLETED
     * step.
     */
    private String signedPinData;
    /**
     * Keeps the chooser from opening twice for the same list; selectSignatureMethod and resetFlow
     * clear it.
     */
    private boolean signatureChooserShown;
    /**
     * Loaded in onInitDataLoaded, so routeAfterInit and SETUP_PIN_COMPLETED need init loading to
     * have finished first.
     */
    private FunctionalitySettings settings;
    /**
     * Result of the code check; SMS_ETOKEN_CONFIRMATION_STOP reads whether it is confirmed and how
     * many attempts remain.
     */
    private CheckConfirmationCodeResponse.ConfirmationInfo confirmationInfo;
    /**
     * Its id goes into the resend and code-check requests, so those need a prior
     * selectSignatureMethod.
     */
    private GetSignatireMethodsResponse.SignatureConfirmation selectedSignature;
    /**
     * When non-null, the entered code is sent as a signed bundle; when null, it is sent as typed.
     */
    private ConfirmationCodeResponse.ConfiramationInfoDbo confirmationDbo;
    /**
     * This field and the four below it are package-visible and assigned from outside the class.
     */
    AppContext context;
    LoginPrefs sessionStore;
    PinPrefs pinStore;
    OkHttpClient httpClient;
    CookieStore cookieStore;
    /**
     * Starts at CHECKING_SECURITY, so the first dispatchPhase runs the device security check
     * rather than loading data.
     */
    private SignInPhase phase = SignInPhase.CHECKING_SECURITY;
    /**
     * resetFlow sets this to null; advanceState must not run then, since switching on a null enum
     * throws NullPointerException.
     */
    private SignInStep currentStep;
    private AppConfigLoader dataLoader = new AppConfigLoader();
    /**
     * Queue of pending errors. The ERROR step and routeAfterInit show only the head; showNextError
     * removes one entry at a time.
     */
    private List<DocumentError> errors = new ArrayList<>();
    private AccessManager signUpRequest = new AccessManager();
    /**
     * AUTH during the first sign-in round, CONFIRM_AUTH during the extra confirmation round, and
     * null when no round is running. It is sent with signature requests.
     */
    private LoginStage loginStage = null;
    /**
     * Set when a verification carries "1" in confirmAuth; it makes a NONE next step start a
     * confirmation round instead of finishing.
     */
    private boolean confirmAuth = false;
    private PinCodeManager signInRequest;
    private AuthRequester verificationRequest;

    /**
     * Registers one listener on each of the four request helpers. Each callback stores its result,
     * sets the step, and mostly calls advanceState so the chain continues.
     */
    public SignInPresenter() {
        signUpRequest.listener = new AccessManager.Listener() {

            @Override
            public void onReady() {
                // Additional data is loaded; LOAD_ADDITIONAL_DATA_STOP then opens either PIN setup
                // or the main screen.
                currentStep = SignInStep.LOAD_ADDITIONAL_DATA_STOP;
                advanceState();
            }

            @Override
            public void onError(DocumentError error) {
                errors.add(error);
                currentStep = SignInStep.ERROR;
                advanceState();
            }
        };
        // The loader's error array goes to onInitDataLoaded, which may return without finishing
        // init while push setup is pending.
        dataLoader.listener = (DocumentError[] errors) -> {
            onInitDataLoaded(errors);
        };
        signInRequest = new PinCodeManager();
        signInRequest.signinListener = new PinCodeApi.SigninListener() {

            @Override
            public void onError(DocumentError error) {
                // error codes may come with a Cyrillic "\u0420" instead of a Latin "P"
                String code = error.message.code;
                // For this code the message is only shown; the stored PIN and touch flags stay as
                // they are.
                if (code.equals("P704") || code.equals("\u0420704")) {
                    hideLoading();
                    showErrorMessage(error.message.text);
                } else if ("\u0420709".equals(code) || "P709".equals(code) || "P710".equals(code) || "\u0420710".equals(code)) {
                    // These codes wipe the stored PIN hash and both server touch flags, turn
                    // biometrics off and reset the view flow before showing the message.
                    pinStore.removePinHash();
                    pinStore.setServerTouchAllowed(false);
                    pinStore.setServerTouchLegacy(false);
                    setBiometricEnabled(false);
                    postResetFlow();
                    hideLoading();
                    showErrorMessage(error.message.text);
                } else {
                    // Any other code resets the PIN and shows the text as an e-sign error. Nothing
                    // is queued, so the ERROR step here just hides loading unless errors were
                    // already waiting.
                    currentStep = SignInStep.ERROR;
                    phase = SignInPhase.OPENED_LOGIN_FORM;
                    pinStore.resetPin();
                    postESignError(error.message.text);
                    advanceState();
                }
            }

            @Override
            public void onSigninSuccess(SigninByPinResponse.Verification verification, String pinhash) {
                // Stored before the null check so SIGN_IN_STOP reads the same value the branches
                // below act on.
                pinVerification = verification;
                currentStep = SignInStep.SIGN_IN_STOP;
                if (verification != null) {
                    context.setSessionId(verification.sessionId);
                    MBSClient.getInstance().getForegroundState().getClientProfile().getSession().setSession(verification.sessionId);
                    String allowTouchForUser = verification.allowTouchForUser;
                    // Three-state flag: null when the server sent nothing, true only for "1". For
                    // example "0" gives false.
                    Boolean allowServerTouchForUser = allowTouchForUser != null ? "1".equals(allowTouchForUser) : null;
                    pinStore.setServerTouchAllowed(allowServerTouchForUser);
                    confirmAuth = "1".equals(verification.confirmAuth);
                    boolean useTouchId = pinStore.isTouchUsed();
                    // Password change is required, so the PIN is reset before the
                    // password screen opens.
                    if ("1".equals(verification.changePassword)) {
                        resetPin();
                        currentStep = SignInStep.NEED_CHANGE_PASSWORD;
                    } else if (context.fingerprintAvailable && pinStore.isServerTouchAllowed() && useTouchId && TextUtils.isEmpty(pinStore.getPinHash())) {
                        postUseSensorScreen(pinhash);
                        return;
                    }
                    advanceState();
                } else {
                    // A null verification replaces any queued errors with the generic auth error
                    // and returns to the login form.
                    currentStep = SignInStep.ERROR;
                    phase = SignInPhase.OPENED_LOGIN_FORM;
                    errors.clear();
                    errors.add(new DocumentError(context.context.getString(R.string.auth_error)));
                    advanceState();
                }
            }
        };
        signInRequest.createListener = new PinCodeApi.CreatePinListener() {

            @Override
            public void onError(DocumentError error) {
                // Clearing both flags keeps LOAD_ADDITIONAL_DATA_STOP from reopening PIN setup.
                // The step is set but not advanced here; a later onSetupPinDone or skipPinSetup
                // call runs it.
                pinStore.setSetPinAfterLogin(false);
                pinStore.setPinSet(false);
                currentStep = SignInStep.LOAD_ADDITIONAL_DATA_STOP;
                postPinSetupError(context.context.getString(R.string.Error), error.message.text);
            }

            @Override
            public void onPinCreated(String pinhash, boolean serverTouchAllowed, boolean useTouchId) {
                // SETUP_PIN_COMPLETED then decides whether the sensor screen offers the second
                // factor.
                currentStep = SignInStep.SETUP_PIN_COMPLETED;
                pinStore.setServerTouchLegacy(useTouchId);
                advanceState();
            }
        };
        verificationRequest = new AuthRequester();
        // Every error callback except onCheckCodeError queues the error and goes through the ERROR
        // step; onConfirmationCodeError is the only one that leaves the phase unchanged.
        verificationRequest.listener = new AuthCallback() {
            @Override
            public void onSignatureMethodsError(DocumentError error) {
                errors.add(error);
                currentStep = SignInStep.ERROR;
                phase = SignInPhase.OPENED_LOGIN_FORM;
                advanceState();
            }

            @Override
            public void onDeviceMacError(DocumentError error) {
                errors.add(error);
                currentStep = SignInStep.ERROR;
                phase = SignInPhase.OPENED_LOGIN_FORM;
                advanceState();
            }

            @Override
            public void onSigninError(DocumentError error) {
                errors.add(error);
                currentStep = SignInStep.ERROR;
                phase = SignInPhase.OPENED_LOGIN_FORM;
                advanceState();
            }

            @Override
            public void onCheckCodeError(DocumentError error) {
                // The error is shown directly instead of being queued. For P302 with a non-empty
                // text, the server text is swapped for the localized one.
                phase = SignInPhase.OPENED_LOGIN_FORM;
                currentStep = SignInStep.ERROR;
                String message = error.message.text;
                if (!TextUtils.isEmpty(message) && "P302".equals(error.message.code)) {
                    message = context.context.getString(R.string.ExtAuthNoAttemptsError3);
                }
                showErrorMessage(message);
                hideLoading();
            }

            @Override
            public void onConfirmationCodeError(DocumentError error) {
                currentStep = SignInStep.ERROR;
                errors.add(error);
                advanceState();
            }

            @Override
            public void onSigninVerification(SigninByLoginAndPasswordResponse.Verification verification) {
                // Mirrors the PIN path, but without the PIN reset or the sensor-screen shortcut.
                loginVerification = verification;
                currentStep = SignInStep.SIGN_IN_STOP;
                if (verification == null) {
                    currentStep = SignInStep.ERROR;
                    errors.clear();
                    errors.add(new DocumentError(context.context.getString(R.string.auth_error)));
                } else {
                    context.setSessionId(verification.sessionId);
                    MBSClient.getInstance().getForegroundState().getClientProfile().getSession().setSession(verification.sessionId);
                    String allowTouchForUser = verification.allowTouchForUser;
                    Boolean allowServerTouchForUser = allowTouchForUser != null ? "1".equals(allowTouchForUser) : null;
                    pinStore.setServerTouchAllowed(allowServerTouchForUser);
                    confirmAuth = "1".equals(verification.confirmAuth);
                    String changePasswordFlag = verification.changePassword;
                    // A missing flag counts the same as any value other than "1".
                    if (changePasswordFlag != null && changePasswordFlag.equals("1")) {
                        currentStep = SignInStep.NEED_CHANGE_PASSWORD;
                    }
                }
                advanceState();
            }

            @Override
            public void onDeviceMacSent(SendDeviceMacResponse.Verification verification) {
                // A null response turns into the generic auth error; otherwise VERIFICATION_STOP
                // routes on its next step.
                if (verification == null) {
                    currentStep = SignInStep.ERROR;
                    errors.clear();
                    errors.add(new DocumentError(context.context.getString(R.string.auth_error)));
                } else {
                    macVerification = verification;
                    currentStep = SignInStep.VERIFICATION_STOP;
                }
                advanceState();
            }

            @Override
            public void onSignatureMethods(List<GetSignatireMethodsResponse.SignatureConfirmation> methods) {
                // Stored as received; LOADING_SIGNATURE_METHODS_STOP decides between the chooser
                // and auto-selection.
                signatureMethods = methods;
                currentStep = SignInStep.LOADING_SIGNATURE_METHODS_STOP;
                advanceState();
            }

            @Override
            public void onCodeChecked(CheckConfirmationCodeResponse.ConfirmationInfo confirmationInfo) {
                // Assigned through the outer instance because the parameter shadows the field.
                SignInPresenter.this.confirmationInfo = confirmationInfo;
                currentStep = SignInStep.SMS_ETOKEN_CONFIRMATION_STOP;
                advanceState();
            }

            @Override
            public void onConfirmationRequired(String confirmationCode, ConfirmationCodeResponse.ConfiramationInfoDbo confirmationInfo) {
                // The confirmation info kept here later switches sendConfirmationCode to the
                // signed-bundle payload.
                SignInPresenter.this.confirmationCode = confirmationCode;
                currentStep = SignInStep.SECOND_VERIFICATION_STOP;
                confirmationDbo = confirmationInfo;
                advanceState();
            }
        };
    }

    /**
     * Central dispatcher. Some steps only update the UI, while others send the next request, whose
     * callback calls this again, so the chain runs until a screen waits for user input.
     */
    private void advanceState() {
        switch (currentStep) {
            case SIGN_IN_START: {
                break;
            }
            case SIGN_IN_STOP: {
                // A MAC next step from either verification sends the device details; the step
                // becomes VERIFICATION_START until onDeviceMacSent sets VERIFICATION_STOP.
                if ((pinVerification != null && pinVerification.getNextStep() == StepVerification.MAC)
                        || (loginVerification != null && loginVerification.getNextStep() == StepVerification.MAC)) {
                    showLoadingIndicator();
                    currentStep = SignInStep.VERIFICATION_START;
                    verificationRequest.sendDeviceMac(AppInfo.getDeviceMac(), AppInfo.getDeviceId(context.getAndroidContext()), context.getSessionId(), AppInfo.getPlatform(), AppInfo.getOsVersion(), AppInfo.getDeviceModel(), AppInfo.getManufacturer(), AppInfo.getAppVersion(), AppInfo.getDeviceName());
                    break;
                }
                if ((pinVerification != null && pinVerification.getNextStep() == StepVerification.NONE)
                        || (loginVerification != null && loginVerification.getNextStep() == StepVerification.NONE)) {
                    // The stage switches to CONFIRM_AUTH before the request so the methods are
                    // fetched for the confirmation round. Unlike the later steps, this one does
                    // not check that the stage was AUTH.
                    if (confirmAuth) {
                        loginStage = LoginStage.CONFIRM_AUTH;
                        requestSignatureMethods();
                        return;
                    }
                    finishSignUp();
                }
                break;
            }
            case VERIFICATION_STOP: {
                // Any of these four next steps goes to signature method loading. Values not listed
                // here or below leave the step unchanged.
                if (macVerification.getNextStep() == StepVerification.USER_SELECT_SIGNATURE
                        || macVerification.getNextStep() == StepVerification.SMS
                        || macVerification.getNextStep() == StepVerification.PAY_CONTROL
                        || macVerification.getNextStep() == StepVerification.TOKEN_PASS) {
                    requestSignatureMethods();
                    return;
                }
                if ((macVerification.getNextStep() == StepVerification.NONE)) {
                    // The AUTH check makes the confirmation round run once. With confirmAuth true
                    // and stage AUTH, methods load under CONFIRM_AUTH; when that round ends with
                    // NONE, the stage is no longer AUTH, so finishSignUp runs.
                    if (confirmAuth && loginStage == LoginStage.AUTH) {
                        loginStage = LoginStage.CONFIRM_AUTH;
                        requestSignatureMethods();
                        return;
                    }
                    finishSignUp();
                }
                break;
            }
            // These steps only keep the progress indicator up while AccessManager loads data.
            case DONE:
            case LOAD_ADDITIONAL_DATA_START: {
                showLoadingIndicator();
                break;
            }
            case NEED_CHANGE_PASSWORD: {
                // Sends the user to the password-expired screen and clears round state, so the
                // next attempt starts from SIGN_IN_START.
                hideLoading();
                postPasswordExpired();
                phase = SignInPhase.OPENED_LOGIN_FORM;
                currentStep = SignInStep.SIGN_IN_START;
                loginStage = null;
                confirmAuth = false;
                break;
            }
            case LOADING_SIGNATURE_METHODS_START:
            case SECOND_VERIFICATION_START: {
                showLoadingIndicator();
                break;
            }
            case LOADING_SIGNATURE_METHODS_STOP: {
                // Example: two methods open the chooser once, and repeat deliveries do not reopen
                // it; a single method is selected without asking.
                if (signatureMethods.size() > 1) {
                    if (!signatureChooserShown) {
                        signatureChooserShown = true;
                        showSignatureChooser();
                    }
                } else {
                    selectSignatureMethod(signatureMethods.get(0));
                }
                break;
            }
            case SECOND_VERIFICATION_STOP: {
                // If no handler is attached the screen is not opened, and the step stays
                // SECOND_VERIFICATION_STOP.
                if (handler != null) {
                    handler.post(() -> showSmsEtokenScreen());
                    MBSClient.getInstance().getPushManager().showPendingMessages();
                }
                break;
            }
            case OPENED_SMS_ETOKEN_SCREEN: {
                hideLoading();
                break;
            }
            case SMS_ETOKEN_CONFIRMATION_START: {
                showLoadingIndicator();
                break;
            }
            case SMS_ETOKEN_CONFIRMATION_STOP: {
                // Confirmed codes follow the same once-only rule as VERIFICATION_STOP. A rejected
                // code shows the remaining attempts and keeps the user on the code screen.
                if (confirmationInfo.isConfirmed()) {
                    if (confirmAuth && loginStage == LoginStage.AUTH) {
                        loginStage = LoginStage.CONFIRM_AUTH;
                        requestSignatureMethods();
                        return;
                    }
                    finishSignUp();
                } else {
                    showInvalidCodeMessage(
                            context.context.getString(R.string.invalid_code_attempt_remaining, confirmationInfo.getAttempts()));
                    hideLoading();
                }
                break;
            }
            case ELBETOR_SCREEN: {
                break;
            }
            case LOAD_ADDITIONAL_DATA_STOP: {
                // PIN setup opens only when it was requested after login and no PIN exists yet.
                // Otherwise the login is saved (unless auto-login is on), the session is saved and
                // the main screen opens.
                if (pinStore.isSetPinAfterLogin() && !pinStore.isPinSet()) {
                    showPinSetupScreen();
                } else {
                    if (!autoLogin) {
                        sessionStore.saveLogin(login);
                    }
                    saveSession(login);
                    postMainScreen();
                }
                break;
            }
            case SETUP_PIN_COMPLETED: {
                // The second factor is allowed only when signed PIN data exists, the server allows
                // touch, both Auth settings equal "1" and fingerprint hardware is present; any one
                // missing passes false.
                boolean keyPinUsed = "1".equals(settings.getSetting("Auth", FunctionalitySettings.SettingKey.AUTH_PIN_CODE.toString()));
                boolean touchIdUsed = "1".equals(settings.getSetting("Auth", FunctionalitySettings.SettingKey.AUTH_TOUCH_ID.toString()));
                boolean secondFactorAllowed = !TextUtils.isEmpty(signedPinData) && pinStore.isServerTouchAllowed()
                        && keyPinUsed && touchIdUsed && context.fingerprintAvailable;
                postUseSensorScreen(signedPinData, secondFactorAllowed);
                break;
            }
            case ERROR: {
                // Only the head error is shown; the rest stay queued for later showNextError
                // calls.
                hideLoading();
                if (errors.size() > 0) {
                    showFirstError();
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Like the other post helpers, this defers the UI call to the main thread and drops it when no
     * view is attached.
     */
    private void showErrorMessage(String message) {
        if (handler != null) {
            handler.post(() -> postErrorMessage(message));
        }
    }

    private void postESignError(String text) {
        if (handler != null) {
            handler.post(() -> showESignError(text));
        }
    }

    private void postPinSetupError(String header, String desc) {
        if (handler != null) {
            handler.post(() -> showPinSetupError(header, desc));
        }
    }

    private void postUseSensorScreen(String pinData, boolean enabled) {
        if (handler != null) {
            handler.post(() -> showUseSensorScreen(pinData, enabled));
        }
    }

    /**
     * SMS gets an empty field with the enter-code label. Every other type gets the device label
     * with confirmationCode prefilled. The view must be an AppCompatActivity because of the cast
     * below.
     */
    private void showSmsEtokenScreen() {
        if (view == null)
            return;
        String label, value, hint;
        if (signatureType == GetSignatireMethodsResponse.SignatureType.SMS) {
            label = context.context.getString(R.string.enter_code);
            value = "";
            hint = "sms";
        } else {
            label = context.context.getString(R.string.device);
            value = confirmationCode;
            hint = "etoken";
        }
        view.showSmsLoginScreen(label, value, hint);

        view.showLoginForm();
        // Set only after the screens are shown, so isLoginFormOpened reports true only once the
        // code screen is open.
        currentStep = SignInStep.OPENED_SMS_ETOKEN_SCREEN;
        PushMessageUi.refreshPushList((AppCompatActivity) view);
    }

    private void showInvalidCodeMessage(String message) {
        if (handler != null) {
            handler.post(() -> showCodeError(message));
        }
    }

    /**
     * Settings are read first so routing can use them. With no loader errors and push available, a
     * successful bind or registration call returns early without onInitLoaded, leaving the phase
     * at LOADING_INIT_DATA for retryInitIfLoading or addInitError.
     */
    private void onInitDataLoaded(DocumentError[] errs) {
        settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        if (errs.length == 0 && MBSClient.getInstance().getPushManager().hasAnyPushAvailable()) {
            if (MBSClient.getInstance().getPushManager().needsPushBinding()) {
                if (MBSClient.getInstance().getPushManager().initPushService()) {
                    return;
                }
                // A failed push setup is queued as an error, and init still completes below.
                errors.add(new DocumentError(PushMessageUi.getRegistrationFailedText(context.getAndroidContext())));
            } else {
                if (MBSClient.getInstance().getPushManager().isPushServiceRunning() && MBSClient.getInstance().getPushManager().requestRegistration()) {
                    return;
                }
                errors.add(new DocumentError(PushMessageUi.getDeviceNotRegisteredText(context.getAndroidContext())));
            }
        } else if (errs.length > 0) {
            // Only the first loader error is shown, directly and not queued, before routing
            // continues.
            postDocumentError(errs[0]);
        }
        onInitLoaded();
    }

    private void showLoadingIndicator() {
        if (handler != null) {
            handler.post(() -> showProgress());
        }
    }

    private void showUseSensorScreen(String info) {
        if (view != null) {
            view.showUseSensorScreen(info);
        }
    }

    private void showElbeTor(String id, String info) {
        if (handler != null) {
            handler.post(() -> showElbeTorDialog(id, info));
        }
    }

    private void checkDeviceSecurity() {
        if (view != null) {
            view.checkDeviceSecurity();
        }
    }

    private void routeAfterInit() {
        // An error is shown first and then the screen is chosen. The sign-in screen is shown when
        // no PIN is set or the server config turns PIN auth off. Otherwise the PIN login is shown.
        if (errors.size() > 0) {
            showFirstError();
        }
        // When serverSettings is null only the PIN-set flag counts. For example, with a PIN set
        // and no server settings, PIN login is shown.
        if (!pinStore.isPinSet() || (context.serverSettings != null && !"1".equals(
                    settings.getSetting("Auth", FunctionalitySettings.SettingKey.AUTH_PIN_CODE.toString())))) {
            postSigninScreen();
        } else {
            postPinLogin();
        }
        // hideLoading works by posting showLoginForm, which replaces the progress view.
        hideLoading();
        MBSClient.getInstance().getPushManager().showPendingMessages();
    }

    private void showLoginForm() {
        if (view != null) {
            view.showLoginForm();
        }
    }

    private void showFirstError() {
        if (handler != null) {
            handler.post(() -> showNextError());
        }
    }

    private void notifyResetFlow() {
        if (view != null) {
            view.resetFlow();
        }
    }

    private void openMainScreen() {
        if (view != null) {
            view.openMainScreen();
        }
    }

    /**
     * The step is set between the two view calls and only when a view exists.
     */
    private void showPinSetup() {
        if (view != null) {
            view.showPinSetup();
            currentStep = SignInStep.SETUP_PIN_START;
            view.showLoginForm();
        }
    }

    /**
     * Sets both phase and step so a later signIn is not rejected as already signing in.
     */
    private void showSigninScreen() {
        if (view != null) {
            view.showSigninScreen();
            phase = SignInPhase.OPENED_LOGIN_FORM;
            currentStep = SignInStep.SIGN_IN_START;
            PushMessageUi.refreshPushList((AppCompatActivity) view);
            view.showLoginBackground();
        }
    }

    /**
     * Unlike showSigninScreen, this leaves currentStep as it was.
     */
    private void showPinLogin() {
        if (view != null) {
            view.showPinLogin();
            phase = SignInPhase.OPENED_LOGIN_FORM;
            PushMessageUi.refreshPushList((AppCompatActivity) view);
            view.showLoginBackground();
        }
    }

    private void showPasswordExpired() {
        if (view != null) {
            view.showPasswordExpired();
        }
    }

    private void showSignatureMethods(String elbeTorString) {
        if (view != null) {
            view.showSignatureMethods(signatureMethods, elbeTorString);
        }
    }

    private void postErrorMessage(String message) {
        if (view != null) {
            view.showAlertText(message);
        }
    }

    private void showDocumentError(DocumentError error) {
        if (view != null) {
            view.showError(error);
        }
    }

    private void showESignError(String text) {
        if (view != null) {
            view.showLoginForm();
            view.showESignError(text);
        }
    }

    private void showPinSetupError(String title, String message) {
        if (view != null) {
            view.showPinSetupError(title, message);
        }
    }

    private void showUseSensorScreen(String signedPinData, boolean isFingerprintAllowed) {
        if (view != null) {
            view.showUseSensorScreen(signedPinData, isFingerprintAllowed);
        }
    }

    private void showCodeError(String message) {
        if (view != null) {
            view.showTooltip(message);
        }
    }

    private void showProgress() {
        if (view != null) {
            view.showProgress();
        }
    }

    private void showElbeTorDialog(String id, String info) {
        if (view != null) {
            view.showElbeTorAuth(id, info, loginStage);
        }
    }

    private void showNextError() {
        if (view == null || errors.size() <= 0) {
            return;
        }
        // Taken off the queue first: showing it resets the flow, which empties the queue.
        DocumentError error = errors.remove(0);
        if (error != null) {
            view.showAlertText(error.message.text);
        }
    }

    /**
     * Sends the current loginStage, so callers set the stage before calling this.
     */
    private void requestSignatureMethods() {
        currentStep = SignInStep.LOADING_SIGNATURE_METHODS_START;
        showLoadingIndicator();
        verificationRequest.requestSignatureMethods(context.getSessionId(), loginStage);
    }

    /**
     * Full wipe, starting with session and cookies, then ElbeTor, push, the database file when
     * a database is open, app session and preferences, login and PIN stores, and finally styles.
     */
    private void clearAllData() {
        context.setSessionId(null);
        context.reset();
        ((CookieManager) httpClient.cookieJar()).clear();
        MBSClient applicationContext = (MBSClient) context.getAndroidContext().getApplicationContext();
        applicationContext.getElbeTor().clear();
        applicationContext.getPushManager().restartPush();
        // The database file is deleted only when both a user session and its database exist.
        if (applicationContext.getUserSession() != null && applicationContext.getUserSession().getDatabase() != null) {
            BaseDao.deleteDatabaseFile();
        }
        applicationContext.clearSession();
        applicationContext.clearPreferences();
        sessionStore.clear();
        pinStore.clearAll();
        ThemeUtils.reloadStyles();
    }

    private void postDocumentError(DocumentError error) {
        if (handler != null) {
            handler.post(() -> showDocumentError(error));
        }
    }

    private void postUseSensorScreen(String info) {
        if (handler != null) {
            handler.post(() -> showUseSensorScreen(info));
        }
    }

    private void onInitLoaded() {
        phase = SignInPhase.LOADED_INIT_DATA;
        loginStage = null;
        confirmAuth = false;
        routeAfterInit();
    }

    /**
     * Requires confirmationDbo to be non-null. ETOKEN_PASS writes the device id; every other type
     * is treated as SMS and writes the phone and code id.
     */
    private String buildSignBundle(String code) {
        Bundle bundle = new Bundle();
        bundle.putInt("SIGN_VERSION", confirmationDbo.signVersion);
        bundle.putString("UID", confirmationDbo.uid);
        bundle.putString("PUBKEY_ALGORITHM", confirmationDbo.publicKeyAlgorithm);
        bundle.putString("HASH_ALGORITHM", confirmationDbo.hashAlgorithm);
        bundle.putLong("TIME_START", confirmationDbo.notBefore);
        bundle.putLong("TIME_END", confirmationDbo.notAfter);
        if (signatureType == GetSignatireMethodsResponse.SignatureType.ETOKEN_PASS) {
            bundle.putSerializable("AuthType", ConfirmationMethod.E_TOKEN);
            bundle.putString("ETOKEN_NUMBER", confirmationDbo.deviceId);
        } else {
            bundle.putSerializable("AuthType", ConfirmationMethod.SMS);
            bundle.putString("TELEPHONE", confirmationDbo.phoneNumber);
            bundle.putString("CODE_ID", confirmationDbo.passwordNumber);
        }
        // The signed string becomes the payload of the code-check request.
        return SignBundleFactory.signCode(code, context.getSessionId(), bundle);
    }

    /**
     * Device state and a copy of the bindings are taken before applyServerDocument and written
     * back after it, so the values held before the call survive it.
     */
    private void saveSession(String login) {
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
        int timeoutValue = profile.getSession().getDeviceState();
        Map<String, LimitMode> limits = new HashMap<>(profile.getSession().getBindings());
        MBSClient.getInstance().getForegroundState().applyServerDocument(login, 3, context.getSessionId(), System.currentTimeMillis(),
                profile.getSession().getEmail(), profile.getSession().getPhone(), profile.getSession().getFullName(),
                profile.getSession().getWebimClientFields(), profile.getSession().getAccessRecoveryInfo());
        profile.getSession().setDeviceState(timeoutValue);
        profile.getSession().setBindings(limits);
        // The updated session is handed to the user session store once the profile holds the
        // restored values.
        MBSClient.getInstance().getUserSession().updateSession(profile.getSession());
        MBSClient.getInstance().getReminderManager().setSeizuresBlockVisible(true);
    }

    private void showCheckingSecurity() {
        showLoadingIndicator();
        if (handler != null) {
            handler.post(() -> checkDeviceSecurity());
        }
    }

    private void hideLoading() {
        if (handler != null) {
            handler.post(() -> showLoginForm());
        }
    }

    private void postResetFlow() {
        if (handler != null) {
            handler.post(() -> notifyResetFlow());
        }
    }

    private void postMainScreen() {
        if (handler != null) {
            handler.post(() -> openMainScreen());
        }
    }

    private void showPinSetupScreen() {
        if (handler != null) {
            handler.post(() -> showPinSetup());
        }
    }

    private void postSigninScreen() {
        if (handler != null) {
            handler.post(() -> showSigninScreen());
        }
    }

    private void postPinLogin() {
        if (handler != null) {
            handler.post(() -> showPinLogin());
        }
    }

    /**
     * DONE is replaced at once by LOAD_ADDITIONAL_DATA_START. AccessManager's onReady or onError
     * callback then continues the flow.
     */
    private void finishSignUp() {
        currentStep = SignInStep.DONE;
        showLoadingIndicator();
        currentStep = SignInStep.LOAD_ADDITIONAL_DATA_START;
        phase = SignInPhase.SIGNED_UP;
        signUpRequest.onMessage(context.getSessionId());
        signUpRequest.reloadDictionary();
    }

    private void postPasswordExpired() {
        if (handler != null) {
            handler.post(() -> showPasswordExpired());
        }
    }

    private void showSignatureChooser() {
        // The confirmation message is passed only in the CONFIRM_AUTH stage; in AUTH the chooser
        // gets null.
        String elbeTorString = loginStage == LoginStage.CONFIRM_AUTH ? DocumentActions.getConfirmMessage(ActionFilter.ActionPermission.AUTH) : null;
        if (handler != null) {
            handler.post(() -> showSignatureMethods(elbeTorString));
        }
    }

    /**
     * Moves on to LOAD_ADDITIONAL_DATA_STOP only from SETUP_PIN_COMPLETED; from any other step it
     * re-runs the current one.
     */
    public void onSetupPinDone() {
        if (currentStep == SignInStep.SETUP_PIN_COMPLETED) {
            currentStep = SignInStep.LOAD_ADDITIONAL_DATA_STOP;
        }
        advanceState();
    }

    public String getLogin() {
        return login;
    }

    public boolean isLoginFormOpened() {
        // The code screen counts as the login form even while the phase is still SIGNING_UP.
        return phase == SignInPhase.OPENED_LOGIN_FORM || (phase == SignInPhase.SIGNING_UP && currentStep == SignInStep.OPENED_SMS_ETOKEN_SCREEN);
    }

    public void restart() {
        restartFlow();
    }

    @Override
    public void submitPin(String pin, boolean usePinHash, boolean useTouchId) {
        if (!usePinHash) {
            context.setSessionId(null);
            ((CookieManager) httpClient.cookieJar()).setCookies(AppInfo.getCookies(cookieStore));
        }
        phase = SignInPhase.SIGNING_UP;
        currentStep = SignInStep.SIGN_IN_START;
        loginStage = LoginStage.AUTH;
        showLoadingIndicator();
        if (!usePinHash) {
            if (!useTouchId) {
                signInRequest.signinWithPin(pin, AppInfo.getDeviceId(context.getAndroidContext()));
            } else {
                signInRequest.signinWithTouchId(pinStore.getPinHash(), AppInfo.getDeviceId(context.getAndroidContext()));
            }
        } else {
            String pinData = signInRequest.createPin(pin, context.getSessionId(), AppInfo.getDeviceId(context.getAndroidContext()), useTouchId);
            Boolean flag = pinStore.getServerTouchAllowedOrNull();
            // Parsed as (flag != null && flag) || useTouchId, so touch ID stores the hash even
            // when the server flag is null or false.
            if (flag != null && flag || useTouchId) {
                pinStore.setPinHash(pinData);
            }
        }
    }

    /**
     * Lets a caller finish init that onInitDataLoaded left pending for push setup.
     */
    public void retryInitIfLoading() {
        if (phase == SignInPhase.LOADING_INIT_DATA) {
            onInitLoaded();
        }
    }

    @Override
    public void signIn(boolean autoLoginEnabled, String user, String password) {
        // Ignored while a sign-in is running so a second request is not sent before the first
        // answers.
        if (phase == SignInPhase.SIGNING_UP) {
            return;
        }
        login = user;
        autoLogin = autoLoginEnabled;
        // The session id is cleared and stored cookies restored so the password request starts a
        // fresh session.
        context.setSessionId(null);
        ((CookieManager) httpClient.cookieJar()).setCookies(AppInfo.getCookies(cookieStore));
        phase = SignInPhase.SIGNING_UP;
        currentStep = SignInStep.SIGN_IN_START;
        loginStage = LoginStage.AUTH;
        showLoadingIndicator();
        verificationRequest.signinWithPassword(autoLoginEnabled, user, password, AppInfo.getDeviceId(context.getAndroidContext()));
    }

    /**
     * Has effect only while init is loading; the text is queued and routing shows it first.
     */
    public void addInitError(String text) {
        if (phase == SignInPhase.LOADING_INIT_DATA) {
            errors.add(new DocumentError(text));
            onInitLoaded();
        }
    }

    /**
     * Wipes all stored data before reloading, so the user returns to a fresh, signed-out start.
     */
    public void resetAndReload() {
        clearAllData();
        phase = SignInPhase.LOADING_INIT_DATA;
        showLoadingIndicator();
        dataLoader.reload();
    }

    public void attachView(LoginView view) {
        this.view = view;
        // The handler must exist before dispatchPhase, whose steps post UI updates through it.
        handler = new Handler(Looper.getMainLooper());
        dispatchPhase();
    }

    @Override
    public void submitPin(String pin, boolean usePinHash) {
        if (!usePinHash) {
            context.setSessionId(null);
            ((CookieManager) httpClient.cookieJar()).setCookies(AppInfo.getCookies(cookieStore));
        }
        phase = SignInPhase.SIGNING_UP;
        currentStep = SignInStep.SIGN_IN_START;
        loginStage = LoginStage.AUTH;
        showLoadingIndicator();
        if (!usePinHash) {
            signInRequest.signinWithPin(pin, AppInfo.getDeviceId(context.getAndroidContext()));
        } else {
            signedPinData = signInRequest.createPin(pin, context.getSessionId(), AppInfo.getDeviceId(context.getAndroidContext()), true);
            if (pinStore.isServerTouchAllowed()) {
                pinStore.setPinHash(signedPinData);
            }
        }
    }

    public void skipPinSetup() {
        // While on the login form or signing in, the sign-in screen is shown again. In any
        // other active step, loading finishes without PIN setup.
        if (phase == SignInPhase.OPENED_LOGIN_FORM || phase == SignInPhase.SIGNING_UP) {
            postSigninScreen();
        } else if (currentStep != null) {
            pinStore.setSetPinAfterLogin(false);
            pinStore.setPinSet(false);
            currentStep = SignInStep.LOAD_ADDITIONAL_DATA_STOP;
            advanceState();
        }
    }

    @Override
    public void resetPin() {
        pinStore.setSetPinAfterLogin(false);
        pinStore.setPinSet(false);
        pinStore.removePinHash();
        postSigninScreen();
        if (MBSClient.getInstance().getUserSession().hasVersionInfo("auth", "pin", "reset")) {
            signInRequest.resetPin(AppInfo.getDeviceId(context.getAndroidContext()));
        }
    }

    public void reloadInitData() {
        onInitLoaded();
    }

    /**
     * From SETUP_PIN_START the PIN flags are cleared and loading finishes. From
     * SETUP_PIN_COMPLETED loading finishes with the flags as they are. Any other step returns to
     * the login form without advancing.
     */
    public void onSetupPinCanceled() {
        if (currentStep == SignInStep.SETUP_PIN_START) {
            pinStore.setSetPinAfterLogin(false);
            pinStore.setPinSet(false);
        } else if (currentStep != SignInStep.SETUP_PIN_COMPLETED) {
            phase = SignInPhase.OPENED_LOGIN_FORM;
            currentStep = SignInStep.SIGN_IN_START;
            return;
        }
        currentStep = SignInStep.LOAD_ADDITIONAL_DATA_STOP;
        advanceState();
    }

    /**
     * Storing the signed data also turns biometric use on.
     */
    public void storeSignedData(String signedPinData) {
        pinStore.setPinHash(signedPinData);
        setBiometricEnabled(true);
    }

    public void setBiometricEnabled(boolean enabled) {
        pinStore.setTouchUsed(enabled);
    }

    public void selectSignatureMethod(GetSignatireMethodsResponse.SignatureConfirmation method) {
        // Clearing the chooser flag lets a later stage show its chooser again. Clearing
        // confirmationDbo makes sendConfirmationCode send the raw code until new confirmation info
        // arrives. ElbeTor opens its own dialog and sends no code request.
        signatureChooserShown = false;
        selectedSignature = method;
        signatureType = method.getSignatureType();
        confirmationDbo = null;
        // PAY_CONTROL opens the ElbeTor dialog with the method's id and key id, and no code
        // request is sent.
        if (selectedSignature.getSignatureType() == GetSignatireMethodsResponse.SignatureType.PAY_CONTROL) {
            currentStep = SignInStep.ELBETOR_SCREEN;
            showElbeTor(selectedSignature.id, selectedSignature.pcKeyId);
            return;
        }
        showLoadingIndicator();
        currentStep = SignInStep.SECOND_VERIFICATION_START;
        verificationRequest.requestConfirmationCode(context.getSessionId(), signatureType, selectedSignature.id, loginStage);
    }

    /**
     * Needs a selected signature and type from a prior selectSignatureMethod; old confirmation
     * info is dropped until the new response arrives.
     */
    public void resendSecondVerification() {
        confirmationDbo = null;
        showLoadingIndicator();
        currentStep = SignInStep.SECOND_VERIFICATION_START;
        verificationRequest.requestConfirmationCode(context.getSessionId(), signatureType, selectedSignature.id, loginStage);
    }

    /**
     * The code is signed when confirmation info is present and sent as typed otherwise; the result
     * arrives in onCodeChecked or onCheckCodeError.
     */
    public void sendConfirmationCode(String code) {
        currentStep = SignInStep.SMS_ETOKEN_CONFIRMATION_START;
        String payload;
        if (confirmationDbo != null) {
            payload = buildSignBundle(code);
        } else {
            payload = code;
        }
        verificationRequest.checkConfirmationCode(context.getSessionId(), payload, selectedSignature.id, loginStage);
        showLoadingIndicator();
    }

    /**
     * Forcing IDLE makes dispatchPhase reload init data whatever the previous phase was.
     */
    public void resumeFlow() {
        phase = SignInPhase.IDLE;
        dispatchPhase();
    }

    public void clearPin() {
        pinStore.removePinHash();
    }

    /**
     * Resumes from the stored phase when a view attaches. OPENED_LOGIN_FORM and LOADING_INIT_DATA
     * fall to the default and do nothing.
     */
    public void dispatchPhase() {
        switch (phase) {
            case IDLE: {
                phase = SignInPhase.LOADING_INIT_DATA;
                showLoadingIndicator();
                dataLoader.reload();
                break;
            }
            case LOADED_INIT_DATA: {
                routeAfterInit();
                break;
            }
            case SIGNING_UP:
            case SIGNED_UP: {
                advanceState();
                break;
            }
            case CHECKING_SECURITY: {
                showCheckingSecurity();
                // The saved login is read only when none is held yet, so a login from signIn is
                // kept.
                if (login == null) {
                    login = sessionStore.getSavedLogin();
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Builds a MAC verification locally without a server call and runs VERIFICATION_STOP with it.
     */
    public void skipVerification() {
        macVerification = new SendDeviceMacResponse.Verification();
        macVerification.nextStep = "0";
        currentStep = SignInStep.VERIFICATION_STOP;
        advanceState();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setView(Object view) {
        attachView((LoginView) view);
    }

    /**
     * Clears round state and re-routes from the loaded settings without reloading init data.
     */
    public void restartFlow() {
        phase = SignInPhase.OPENED_LOGIN_FORM;
        currentStep = SignInStep.SIGN_IN_START;
        loginStage = null;
        confirmAuth = false;
        hideLoading();
        routeAfterInit();
    }

    @Override
    public void detachView() {
        view = null;
        handler = null;
    }

    /**
     * Clears every per-attempt result and the error queue. In the CONFIRM_AUTH stage it reruns
     * init routing; otherwise it only clears the round and hides loading. It leaves currentStep
     * null.
     */
    public void resetFlow() {
        phase = SignInPhase.OPENED_LOGIN_FORM;
        currentStep = null;
        loginVerification = null;
        pinVerification = null;
        macVerification = null;
        signatureMethods = null;
        confirmationCode = null;
        signatureType = null;
        errors.clear();
        signatureChooserShown = false;
        if (loginStage == LoginStage.CONFIRM_AUTH) {
            reloadInitData();
        } else {
            confirmAuth = false;
            loginStage = null;
            hideLoading();
        }
    }

    /**
     * A start value is set when a request is sent and the matching stop value when its callback
     * arrives; advanceState acts on the stop values.
     */
    enum SignInStep {
        SIGN_IN_START,
        SIGN_IN_STOP,
        NEED_CHANGE_PASSWORD,
        VERIFICATION_START,
        VERIFICATION_STOP,
        LOADING_SIGNATURE_METHODS_START,
        LOADING_SIGNATURE_METHODS_STOP,
        SECOND_VERIFICATION_START,
        SECOND_VERIFICATION_STOP,
        OPENED_SMS_ETOKEN_SCREEN,
        SMS_ETOKEN_CONFIRMATION_START,
        SMS_ETOKEN_CONFIRMATION_STOP,
        ELBETOR_SCREEN,
        DONE,
        LOAD_ADDITIONAL_DATA_START,
        LOAD_ADDITIONAL_DATA_STOP,
        SETUP_PIN_START,
        SETUP_PIN_COMPLETED,
        ERROR
    }

    /**
     * The coarse stage that dispatchPhase resumes from when a view attaches or the flow is
     * resumed.
     */
    enum SignInPhase {
        CHECKING_SECURITY,
        IDLE,
        LOADING_INIT_DATA,
        LOADED_INIT_DATA,
        OPENED_LOGIN_FORM,
        SIGNING_UP,
        SIGNED_UP
    }
}
