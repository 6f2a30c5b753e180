/*
 * Hosts the login flow: SignInPresenter, supplied through the StateHolder factory, drives which
 * auth fragment fills contentFrame and when the progress overlay shows, and user actions from
 * those screens are passed back to it. Navigation, sign-in and PIN submits go through a separate
 * LoginPresenter router, attached in onResume and detached in onPause. Before the flow resumes,
 * checkDeviceSecurity runs root, signing and firmware checks and may warn or close. As a Notifier
 * it accepts SMS codes only while the SMS screen expects an "sms" code.
 */
package com.valritix.mbcphone.activities;

import app.auth2.AuthFlowListener;
import app.auth2.LoginPresenter;
import app.auth2.LoginView;
import app.auth2.ScreenNavigator;
import app.auth2.SignInPresenter;
import app.auth2.StateHolder;
import app.request.CustomersBranchesLoadTask;
import app.state.Notifier;
import app.util.DialogUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.application.ShellCommandRunner;
import com.valritix.mbcphone.dialogs.bottomsheet.ListBottomSheet;
import com.valritix.mbcphone.fragments.ElbeTorAuthFragment;
import com.valritix.mbcphone.screen.auth.login.SigninFragment;
import com.valritix.mbcphone.screen.auth.pin.PinCodeFragment;
import com.valritix.mbcphone.screen.auth.sensor.UseSensorFragment;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginFragment;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginListener;
import com.valritix.mbcphone.screen.model.LoginStage;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.auth.GetSignatireMethodsResponse;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import mvp.PresenterActivity;
import mvp.PresenterFactory;

public class AuthActivity extends PresenterActivity<SignInPresenter, LoginView> implements LoginView, AuthFlowListener,
        SmsLoginListener, Notifier {

    /**
     * The subject name of the standard Android debug-keystore certificate; isDebugSigned compares
     * the app's signing certificates against it.
     */
    private static final X500Principal DEBUG_PRINCIPAL = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;
    @BindView(R.id.progressBar1)
    ProgressBar progressBar;
    @BindView(R.id.contentFrame)
    FrameLayout contentFrame;
    @BindView(R.id.activityRoot)
    View rootLayout;

    /**
     * Set in onCreate and used only by hideKeyboard.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Filled by setPresenter; holds the flow state that almost every callback below forwards to.
     */
    private SignInPresenter presenter;
    /**
     * Created in onCreate; it receives the view only while the activity is resumed.
     */
    private LoginPresenter router;
    private long startTime;

    /**
     * Carries a selection from onItemSelected to onDismiss of the signature-method sheet, so the
     * dismiss that follows a choice does not restart the flow.
     */
    private boolean signatureConfirmed;

    /**
     * Added to the back stack, so back returns to the previous auth screen. Reached from both the
     * OK and cancel paths of the password-expired dialog.
     */
    private void showChangePasswordScreen() {
        ChangePasswordFragment fragment = ChangePasswordFragment.newInstance(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFrame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * When the tooltip closes, onSecurityResult either resumes the flow or finishes the activity,
     * depending on isSecured.
     */
    private void showSecurityMessage(int message, final boolean isSecured) {
        DialogUtils.showTooltipWithListener(this, getString(message), bundle ->
                onSecurityResult(isSecured, bundle));
    }

    /**
     * Shared by both public overloads. showLoginForm() runs first to hide the progress overlay and
     * show contentFrame; otherwise the new fragment would sit under the overlay.
     */
    private void showUseSensorScreen(String signedPinData, boolean isFingerprintAllowed, boolean isRestoreFingerprintMode) {
        UseSensorFragment sensorFragment = UseSensorFragment.newInstance(isFingerprintAllowed, isRestoreFingerprintMode);
        // The callback's values arrive in onSensorResult in the same order: the screen's
        // fingerprint mode, then whether the main button was pressed.
        sensorFragment.setCallback((fingerprintAllowed, isActionButton) -> onSensorResult(signedPinData, fingerprintAllowed, isActionButton));

        showLoginForm();

        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, sensorFragment, UseSensorFragment.TAG)
                .addToBackStack(UseSensorFragment.TAG)
                .commit();
    }

    private boolean isTestKeysBuild() {
        String buildTags = Build.TAGS;
        // Build.TAGS may be null, which counts as not a test-keys build.
        return (buildTags != null && buildTags.contains("test-keys"));
    }

    private boolean hasSuperuserApk() {
        try {
            // Any exception while checking the file counts as not present.
            return (new File("/system/app/Superuser.apk")).exists();
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasSuBinary() {
        // A non-null result from the su check is taken as the su binary being found.
        return new ShellCommandRunner().execute(ShellCommandRunner.ShellCommand.check_su_binary) != null;
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Checks the os.version property first, then the first line of /proc/version. A null property,
     * an empty file (readLine returns null) or an unreadable file ends in a caught exception and
     * gives false. The reader is closed in finally whenever it was opened.
     */
    private boolean isCyanogenMod() {
        String packageVersion = System.getProperty("os.version");
        BufferedReader br = null;
        try {
            if (packageVersion.contains("cyanogenmod")) {
                return true;
            }
            br = new BufferedReader(new FileReader("/proc/version"), 256);
            return br.readLine().contains("cyanogenmod");
        } catch (IOException|RuntimeException e) {
            return false;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns true if any signing certificate's subject equals DEBUG_PRINCIPAL; the loop stops at
     * the first match. A missing package or an unparsable certificate leaves the result false.
     */
    private boolean isDebugSigned(final Context context) {
        boolean signed = false;
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (Signature signature : signatures) {
                InputStream input = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate c = (X509Certificate) cf.generateCertificate(input);
                signed = c.getSubjectX500Principal().equals(DEBUG_PRINCIPAL);
                if (signed) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException|CertificateException e) {
        }
        return signed;
    }

    private boolean isNonMarketInstallAllowed() {
        boolean result = false;
        try {
            // Only a stored value of exactly 1 counts as allowed; a missing setting gives false.
            result = Settings.Secure
                    .getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
        } catch (Settings.SettingNotFoundException e) {
        }
        return result;
    }

    private boolean isNonOfficialFirmware() {
        // Matching ignores case: a Build.ID of "LineageUNOFFICIAL" lowercases to contain
        // "unofficial" and returns true without reading the CyanogenMod checks.
        String buildID = Build.ID;
        return buildID.toLowerCase().contains("test".toLowerCase())
                || buildID.toLowerCase().contains("debug".toLowerCase())
                || buildID.toLowerCase().contains("unofficial".toLowerCase()) || isCyanogenMod();
    }

    private boolean isDeviceRooted() {
        // Cheap checks run first, and the shell check for su runs only if both of them fail.
        if (isTestKeysBuild()) {
            return true;
        }
        if (hasSuperuserApk()) {
            return true;
        }
        return hasSuBinary();
    }

    /**
     * Each dialog below gives OK and cancel the same action, so dismissing with back or by tapping
     * outside acts like pressing OK.
     */
    private void onPasswordExpiredOk(DialogInterface dialog, int which) {
        showChangePasswordScreen();
    }

    private void onPasswordExpiredDismiss(DialogInterface dialog) {
        showChangePasswordScreen();
    }

    private void onAuthErrorOk(DialogInterface dialog, int which) {
        presenter.reloadInitData();
    }

    private void onAuthErrorDismiss(DialogInterface dialog) {
        presenter.reloadInitData();
    }

    private void onPinSetupErrorOk(DialogInterface dialog, int which) {
        presenter.onSetupPinDone();
    }

    private void onPinSetupErrorDismiss(DialogInterface dialog) {
        presenter.onSetupPinDone();
    }

    /**
     * The bundle from the tooltip is not used; only isSecured decides.
     */
    private void onSecurityResult(boolean isSecured, Bundle bundle) {
        if (isSecured) {
            presenter.resumeFlow();
        } else {
            finish();
        }
    }

    /**
     * fingerprintAllowed and isActionButton both true: store the signed data. fingerprintAllowed
     * true, isActionButton false: clear the PIN and turn biometrics off. fingerprintAllowed false:
     * nothing extra. PIN setup is finished in every case.
     */
    private void onSensorResult(String signedPinData, boolean fingerprintAllowed, boolean isActionButton) {
        if (isActionButton) {
            if (fingerprintAllowed) {
                presenter.storeSignedData(signedPinData);
            }
        } else if (fingerprintAllowed) {
            presenter.clearPin();
            presenter.setBiometricEnabled(false);
        }
        presenter.onSetupPinDone();
    }

    @Override
    protected void setPresenter(final SignInPresenter presenterFactory) {
        // The parameter is the presenter itself; it must be set before any forwarding method below
        // is called.
        presenter = presenterFactory;
    }

    @Override
    public void showSignatureMethods(List<GetSignatireMethodsResponse.SignatureConfirmation> list, String tag) {
        ListBottomSheet fragment = new ListBottomSheet<>();
        fragment.setItems(list);
        fragment.setListener(new ListBottomSheet.ItemSelectionListener<GetSignatireMethodsResponse.SignatureConfirmation>() {
            @Override
            public void onItemSelected(GetSignatireMethodsResponse.SignatureConfirmation item) {
                // Set before the presenter call so that the later onDismiss sees a selection was
                // made.
                signatureConfirmed = true;
                presenter.selectSignatureMethod(item);
            }

            @Override
            public void onDismiss() {
                // Closing the sheet without a choice restarts the flow. The flag is then cleared
                // so the next sheet starts unconfirmed.
                if (!signatureConfirmed) {
                    presenter.restartFlow();
                }
                signatureConfirmed = false;
            }
        });
        // The "Title" argument is set only when a tag is given; otherwise the sheet gets no
        // arguments.
        if (tag != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Title", tag);
            fragment.setArguments(bundle);
        }
        fragment.show(getSupportFragmentManager(), "SELECT_SIGNATURE_METHOD_FRAGMENT_TAG");
    }

    @Override
    public void retryInitIfLoading() {
        presenter.retryInitIfLoading();
    }

    @Override
    public void showSigninScreen() {
        SigninFragment fragment = SigninFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Not added to the back stack, so back from the sign-in screen does not return to an
        // earlier auth fragment.
        ft.replace(R.id.contentFrame, fragment);
        ft.commit();
    }

    @Override
    public void showUseSensorScreen(String signedPinData) {
        // Entry for restore mode: fingerprint allowed and restore flag true. The two-argument
        // overload below uses restore flag false.
        showUseSensorScreen(signedPinData, true, true);
    }

    @Override
    public void showProgress() {
        // The keyboard is hidden before contentFrame goes away, while the focused view is still
        // visible.
        hideKeyboard();
        contentFrame.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openAbout(ScreenNavigator navigator) {
        router.requestAbout(navigator);
    }

    @Override
    public void showLoginBackground() {
        // The background image is used when the theme defines the image key or there is no style
        // version at all; otherwise the themed background color is used.
        if (ThemeUtils.hasStyleValue(this, R.string.key_loginBackgroundImage)
                || ThemeUtils.getStyleVersion() == null) {
            Drawable loginBg = ThemeUtils
                    .loadStyledDrawable(this, R.string.key_loginBackgroundImage, R.drawable.auth_bg, true);
            rootLayout.setBackground(loginBg);
        } else {
            int color = ThemeUtils
                    .resolveThemeColor(this, R.string.key_loginBackgroundColor, R.color.login_background_color);
            rootLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void showLoginForm() {
        contentFrame.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Expects the SMS login fragment to be present under SmsLoginFragment.TAG; isReady() checks
     * this before a code is delivered.
     */
    @Override
    public void enterAuthCode(String data) {
        ((SmsLoginFragment) getSupportFragmentManager().findFragmentByTag(SmsLoginFragment.TAG)).fillCode(data);
    }

    @Override
    public void openRates(ScreenNavigator navigator) {
        router.requestRates(navigator);
    }

    @Override
    public void showSmsLoginScreen(String title, String code, String codeType) {
        SmsLoginFragment fragment = SmsLoginFragment.newInstance(title, code, codeType);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is what enterAuthCode and isReady use to find this screen again.
        ft.replace(R.id.contentFrame, fragment, SmsLoginFragment.TAG);
        ft.addToBackStack(SmsLoginFragment.TAG);
        ft.commit();
    }

    @Override
    public void restartFlow() {
        presenter.restart();
    }

    @Override
    public void showPinLogin() {
        // Replaces without a back-stack entry, unlike showPinSetup, which adds its PIN screen to
        // the back stack.
        PinCodeFragment fragment = PinCodeFragment.newInstance(false, 1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFrame, fragment, PinCodeFragment.TAG);
        ft.commit();
    }

    @Override
    public void showTooltip(String message) {
        DialogUtils.showTooltip(this, message);
    }

    @Override
    public void openChat(ScreenNavigator navigator) {
        router.requestChat(navigator);
    }

    @Override
    public void resetFlow() {
        presenter.resetFlow();
    }

    @Override
    protected PresenterFactory<SignInPresenter> createPresenterFactory() {
        // The factory PresenterActivity uses to obtain the SignInPresenter that then arrives in
        // setPresenter.
        return new StateHolder();
    }

    @Override
    public void showPinSetup() {
        PinCodeFragment fragment = PinCodeFragment.newInstance(true, 0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFrame, fragment, PinCodeFragment.TAG);
        ft.addToBackStack(PinCodeFragment.TAG);
        ft.commit();
    }

    @Override
    public void openPcQrScan(ScreenNavigator navigator) {
        router.requestPcQrScan(navigator);
    }

    @Override
    public void openRecovery(ScreenNavigator navigator) {
        router.requestRecovery(navigator);
    }

    @Override
    public void openServiceUrl(ScreenNavigator navigator) {
        router.requestServiceUrl(navigator);
    }

    @Override
    public void showElbeTorAuth(String profileId, String pcKeyId, LoginStage stage) {
        // ElbeTorAuthFragment reads the profile, PC key id and stage from these argument keys.
        Bundle bundle = new Bundle();
        bundle.putString("AuthProfileUID", profileId);
        bundle.putString("PC_KEY_ID", pcKeyId);
        bundle.putSerializable("LOGIN_STAGE", stage);

        Fragment fragment = new ElbeTorAuthFragment();
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentFrame, fragment, "PAY_CONTROL_AUTH_FRAGMENT");
        fragmentTransaction.addToBackStack("PAY_CONTROL_AUTH_FRAGMENT");
        fragmentTransaction.commit();
    }

    @Override
    public void onCodeEntered(String pinCode) {
        presenter.sendConfirmationCode(pinCode);
    }

    @Override
    public void openMainScreen() {
        Intent intent = new Intent();
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so back from
        // the main screen cannot return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, MainScreenActivity.class);

        intent.putExtras(new Bundle());
        startActivity(intent);
    }

    @Override
    public void submitPin(String pin, boolean usePinHash, boolean useTouchId) {
        // Goes through the router, which holds this view only while resumed; the presenter is
        // handed along with the request.
        router.requestSubmitPin(pin, usePinHash, useTouchId, presenter);
    }

    @Override
    public void signIn(boolean autoLogin, String login, String password) {
        router.requestSignIn(autoLogin, login, password, presenter);
    }

    @Override
    public void showPinSetupError(String title, String message) {
        AlertDialog.Builder builder = new StyledAlertDialog.Builder(this, R.style.BasicAlertDialog);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.DialogOK, (dialog, which) -> onPinSetupErrorOk(dialog, which));
        builder.setOnCancelListener(this::onPinSetupErrorDismiss);
        builder.show();
    }

    @Override
    public void goBack() {
        presenter.reloadInitData();
    }

    @Override
    public void skipVerification() {
        presenter.skipVerification();
    }

    @Override
    public void showAlertText(String message) {
        // The flow is reset before the alert is shown, so the message appears on a restarted flow.
        resetFlow();
        DialogUtils.showAlertText(this, message);
    }

    @Override
    public void submitPin(String pin, boolean usePinHash) {
        router.requestSubmitPin(pin, usePinHash, presenter);
    }

    @Override
    public boolean isReady() {
        SmsLoginFragment fragment = (SmsLoginFragment) getSupportFragmentManager().findFragmentByTag(SmsLoginFragment.TAG);
        if (fragment != null) {
            // The SMS screen counts as ready only when its "codeType" argument is exactly "sms";
            // any other type, or no SMS screen, gives false.
            return "sms".equals(fragment.getArguments().getString("codeType"));
        }
        return false;
    }

    @Override
    public void resetPin() {
        router.requestResetPin(presenter);
    }

    @Override
    public String getLogin() {
        return presenter.getLogin();
    }

    @Override
    public void closePinScreen() {
        openMainScreen();
    }

    @Override
    public void checkDeviceSecurity() {
        // Trace for a release-signed app on API 30 with a Build.ID free of test, debug and
        // unofficial: it is not rooted and not debug-signed, and the SDK test is true. The
        // firmware looks official, so message stays 0 and the flow resumes with no dialog.
        boolean rooted = isDeviceRooted();
        boolean canContinue = true;
        int message = 0;
        // A rooted device closes the screen; other warnings let the user continue
        if (rooted) {
            canContinue = false;
            message = R.string.security_message_rooted_device;
        } else if (!isDebugSigned(this) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 || !isNonMarketInstallAllowed())) {
            if (isNonOfficialFirmware()) {
                message = R.string.security_message_non_official_firmware;
            } else {
                // No message is set here, so the check at the end resumes the flow directly.
                canContinue = false;
            }
        } else {
            // Reached for a debug-signed app, or on N_MR1 and older when unknown-source installs
            // are allowed; the user may continue.
            message = R.string.security_message_unknown_resources_or_debug_mode;
        }
        if (message != 0) {
            showSecurityMessage(message, canContinue);
        } else {
            presenter.resumeFlow();
        }
    }

    @Override
    public void resetAndReload() {
        presenter.resetAndReload();
    }

    @Override
    public void openAtmsOffices(ScreenNavigator navigator) {
        router.requestAtmsOffices(navigator);
    }

    @Override
    public boolean isLoginFormOpened() {
        return presenter.isLoginFormOpened();
    }

    @Override
    public void showESignError(String message) {
        AlertDialog.Builder builder = new StyledAlertDialog.Builder(this, R.style.BasicAlertDialog);
        builder.setTitle(getResources().getString(R.string.AuthESignError));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.DialogOK), (dialog, which) -> onAuthErrorOk(dialog, which));
        builder.setOnCancelListener(this::onAuthErrorDismiss);
        builder.show();
    }

    @Override
    public void showError(DocumentError status) {
        // A null status is ignored and shows nothing.
        if (status == null) {
            return;
        }
        // The crypto manager gets the first chance to handle the error; only if it does not is the
        // text shown as an alert, which also resets the flow.
        if (!MBSClient.getInstance().getCryptoManager().handleDocumentError(this, status)) {
            showAlertText(status.message.text);
        }
    }

    @Override
    public void requestNewCode() {
        presenter.resendSecondVerification();
    }

    @Override
    public void onBackPressed() {
        // Every back press also cancels any PIN setup and resets the flow, whichever screen was
        // showing.
        super.onBackPressed();
        presenter.onSetupPinCanceled();
        resetFlow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auth_activity);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must follow setContentView, since the bound views are looked up in that layout.
        ButterKnife.bind(this);

        router = new LoginPresenter();
        CustomersBranchesLoadTask.setLicenseWarningShown(true);
        // Creation time in epoch milliseconds, returned by getStartTime().
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached while paused so router results are not delivered to an inactive view.
        router.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        router.attachView(this);
    }

    @Override
    public void showUseSensorScreen(String signedPinData, boolean isFingerprintAllowed) {
        showUseSensorScreen(signedPinData, isFingerprintAllowed, false);
    }

    @Override
    public void resetNewPinInput() {
        // The instanceof check covers both a missing fragment and a different type under that tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SETUP_NEW_PIN_FRAGMENT_TAG");
        if (fragment instanceof PinCodeFragment) {
            ((PinCodeFragment) fragment).resetInput();
        }
    }

    @Override
    public void showPasswordExpired() {
        AlertDialog.Builder builder = new StyledAlertDialog.Builder(this, R.style.BasicAlertDialog);
        builder.setTitle(R.string.attention_with_mark);
        builder.setMessage(R.string.message_password_expired_need_update);
        builder.setPositiveButton(R.string.DialogOK, (dialog, which) -> onPasswordExpiredOk(dialog, which));
        builder.setOnCancelListener(this::onPasswordExpiredDismiss);
        builder.show();
    }

    @Override
    public void addInitError(String text) {
        presenter.addInitError(text);
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public void skipPinSetup() {
        presenter.skipPinSetup();
    }
}
