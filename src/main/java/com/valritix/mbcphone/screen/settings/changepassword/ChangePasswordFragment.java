/*
 * Screen for changing the user's password, shown in one of two modes: before authorization
 * completes, styled like the login pages with a remind or restore-access button, or after it, with
 * the title hidden and the submit button hidden while the keyboard is open. onCreate reads the
 * mode from the arguments and the restore-access flag from functionality settings, and
 * onCreateView binds the views and styles them for that mode. Button clicks pass the three field
 * values to the presenter, which validates them, calls the server and answers through the
 * ChangePasswordView methods. Dismissing a confirmation dialog reports back through
 * onMessageConfirmed.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import app.util.DialogUtils;
import app.util.ThemeUtils;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.RestoreAccessActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.view.styled.StyledGradientButton;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;

import mvp.PresenterFactory;
import mvp.PresenterFragment;

import callbacks.ActivityStateHolder;

public class ChangePasswordFragment extends PresenterFragment<ChangePasswordPresenter, ChangePasswordView>
                  implements ChangePasswordView, View.OnClickListener {

    /**
     * Argument key for the mode flag; written by newInstance and read in onCreate.
     */
    private static final String ARG_IS_AUTHORIZATION_COMPLETED = "IsAuthorizationCompleted";

    @BindView(R.id.root_layout)
    View rootLayout;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.controls_container)
    View controlsContainer;

    //region InputFields
    @BindView(R.id.old_password_wrapper)
    StyledTextInputLayout oldPasswordTextInputLayout;
    @BindView(R.id.old_password)
    StyledTextInputEditText oldPasswordEditText;

    @BindView(R.id.new_password_wrapper)
    StyledTextInputLayout newPasswordTextInputLayout;
    @BindView(R.id.new_password)
    StyledTextInputEditText newPasswordEditText;

    @BindView(R.id.new_password_confirm_wrapper)
    StyledTextInputLayout newPasswordConfirmTextInputLayout;
    @BindView(R.id.new_password_confirm)
    StyledTextInputEditText newPasswordConfirmEditText;
    //endregion

    //region Buttons
    @BindView(R.id.btn_change_password)
    StyledGradientButton changePasswordButton;

    @BindView(R.id.btn_remind_password)
    Button remindPasswordButton;
    //endregion

    private ChangePasswordPresenter presenter;

    /**
     * True when the user is already signed in; chooses the branch in setupViews and is passed to
     * the presenter in setPresenter.
     */
    private boolean authorizationCompleted;
    /**
     * Set once in onCreate; switches both the remind button's text and which screen
     * openRemindScreen starts.
     */
    private boolean restoreAccessEnabled;

    /**
     * Скрывает кнопку смены пароля, пока открыта клавиатура.
     */
    private void updateButtonVisibility() {
        // Runs on every global layout pass of the root, so the button disappears and returns as
        // the keyboard opens and closes.
        changePasswordButton.setVisibility(Keyboard.isKeyboardOpen(rootLayout) ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog's extras are ignored; the presenter is notified on every dismissal.
     */
    private void onMessageDismissed(Bundle extras) {
        presenter.onMessageConfirmed();
    }

    /**
     * Puts the mode in the arguments Bundle, which Android keeps when it recreates the fragment,
     * unlike a constructor field.
     */
    public static ChangePasswordFragment newInstance(boolean isAuthorizationCompleted) {
        Bundle args = new Bundle(1);
        args.putBoolean(ARG_IS_AUTHORIZATION_COMPLETED, isAuthorizationCompleted);
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews() {

        // Without a live context and activity, the views keep their layout defaults.
        if (getContext() == null || getActivity() == null)
            return;

        title.setText(R.string.change_password_title);

        // Pre-authorization mode: restyle to match the authorization pages, using string key
        // resources paired with fallback color resources.
        if (!authorizationCompleted) {

            // отступ над группой с элементами
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlsContainer.getLayoutParams();
            // Only the top margin is set; left, right and bottom are reset to zero.
            layoutParams.setMargins(0, getContext().getResources().getDimensionPixelOffset(R.dimen.extra_large_horizontal_margin),0, 0);
            controlsContainer.setLayoutParams(layoutParams);

            title.setTextColor(ThemeUtils.resolveThemeColor(getContext(), R.string.key_authPageTextColor, R.color.auth_page_text_color));

            // горизонтальный отступ группы элементов (зеркалит лейаут к лейаутам авторизации)
            final int horizontalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.auth_page_side_padding);
            controlsContainer.setPadding(horizontalPadding, controlsContainer.getPaddingTop(), horizontalPadding, controlsContainer.getPaddingBottom());

            // применяем кастомные цвета к полям ввода
            applyInputLayoutColors(oldPasswordTextInputLayout);
            applyEditTextColors(oldPasswordEditText);
            applyInputLayoutColors(newPasswordTextInputLayout);
            applyEditTextColors(newPasswordEditText);
            applyInputLayoutColors(newPasswordConfirmTextInputLayout);
            applyEditTextColors(newPasswordConfirmEditText);

            // применяем кастомные цвета к кнопке
            applyButtonColors(changePasswordButton);

            // восстановление доступа
            remindPasswordButton.setText(restoreAccessEnabled ? R.string.restore_access_forgot_password : R.string.remind_password);
            // The remind button gets its click listener only here; in the authorized branch it is
            // hidden, so it never needs one.
            remindPasswordButton.setOnClickListener(this);

        } else {

            title.setVisibility(View.GONE);

            // Stops the root from adding padding for system bars in the authorized mode.
            rootLayout.setFitsSystemWindows(false);

            // следим за видимостью кнопки при появлении и исчезновении клавиатуры
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::updateButtonVisibility);
        }

        // кнопка напоминания пароля скрыта после авторизации
        remindPasswordButton.setVisibility(authorizationCompleted ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing without a context. With restore access enabled it starts RestoreAccessActivity
     * for a result with request code 136; otherwise it starts BaseUnrecoverableActivity with the
     * remind target.
     */
    private void openRemindScreen() {

        final Context context = getContext();
        if (context == null) return;

        final Intent startIntent = new Intent();

        if (restoreAccessEnabled) {
            startIntent.setClass(getActivity(), RestoreAccessActivity.class);
            startActivityForResult(startIntent, 136);
        } else {
            startIntent.setClass(context, BaseUnrecoverableActivity.class);
            // Passes REMIND_LOGIN_OR_PASSWORD under the TARGET_FRAGMENT key for the started
            // activity to read.
            startIntent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.REMIND_LOGIN_OR_PASSWORD);
            context.startActivity(startIntent);
        }
    }

    /**
     * Each argument pair is a string key resource followed by a color resource, the same shape
     * given to ThemeUtils.resolveThemeColor in setupViews.
     */
    private void applyButtonColors(StyledGradientButton button) {

        button.setEnabledGradient(
                R.string.key_loginButtonFirstColor, R.color.login_button_first_color,
                R.string.key_loginButtonSecondColor, R.color.login_button_second_color
        );

        // Both gradient ends use the same pair, so the disabled button shows a single color.
        button.setDisabledGradient(
                R.string.key_loginButtonColorDisabled, R.color.login_button_color_disabled,
                R.string.key_loginButtonColorDisabled, R.color.login_button_color_disabled
        );

        button.setTextColorStates(
                R.string.key_loginButtonTextColor, R.color.login_button_text_color,
                R.string.key_loginButtonTextColorDisabled, R.color.login_button_text_color_disabled
        );
    }

    /**
     * Text color, background tints and drawable tint all use the login input keys, the same ones
     * applyInputLayoutColors uses, so each field matches its wrapper.
     */
    private void applyEditTextColors(StyledTextInputEditText editText) {

        editText.setTextColorFromAttr(
                R.string.key_loginInputTextColor, R.color.auth_input_text_color
        );

        // кастомизация цвета полей редактирования
        editText.setBackgroundTints(
                R.string.key_loginInputAccentColor, R.color.auth_input_accent_color,
                R.string.key_loginInputHintColor, R.color.auth_input_idle_color
        );

        editText.setCompoundDrawableTint(
                R.string.key_loginInputAccentColor, R.color.auth_input_accent_color
        );
    }

    /**
     * Wrapper-side counterpart of applyEditTextColors: accent, idle and password-toggle colors
     * come from the same keys.
     */
    private void applyInputLayoutColors(StyledTextInputLayout loginField) {

        // кастомизация цвета полей редактирования
        loginField.updateAccentColor(
                R.string.key_loginInputAccentColor, R.color.auth_input_accent_color
        );

        loginField.updateIdleColor(
                R.string.key_loginInputHintColor, R.color.auth_input_idle_color
        );

        // кастомизация цвета иконки отображения пароля на соответствующем поле ввода
        loginField.updatePasswordToggleColor(
                R.string.key_loginInputAccentColor, R.color.auth_input_accent_color
        );
    }

	@Override
    public void showError(String error) {
        // The cast requires the host to be an AppCompatActivity; any other activity throws
        // ClassCastException.
        DialogUtils.showTooltip((AppCompatActivity)getActivity(), error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // получаем состояние настройки восстановления доступа
        FunctionalitySettings functionalitySettings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        final String restoreAccessEnabledStr =
                functionalitySettings.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_RECOVERY_ENABLED.toString());
        // Any value other than exactly "1", including null, leaves restore access disabled.
        restoreAccessEnabled = "1".equals(restoreAccessEnabledStr);

        // With no arguments the fragment falls back to the pre-authorization mode.
        authorizationCompleted = getArguments() != null && getArguments().getBoolean(ARG_IS_AUTHORIZATION_COMPLETED, false);
    }

    @Override
    protected void setPresenter(ChangePasswordPresenter presenter) {
        // The presenter needs the mode before a response arrives, because onPasswordChanged treats
        // the authorized case differently. This copy is correct only if onCreate has already set
        // the flag.
        presenter.setAuthorizationCompleted(authorizationCompleted);
        this.presenter = presenter;
    }

    @Override
    protected PresenterFactory<ChangePasswordPresenter> createPresenterFactory() {
        // Returns a provider that builds the presenter through the Dagger subcomponent.
        return new ChangePasswordPresenterProvider();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While the activity reports saved state, no view is inflated and no fields are bound, so
        // styling and click wiring are skipped.
        if (getActivity() instanceof ActivityStateHolder && ((ActivityStateHolder)getActivity()).isStateSaved())
            return null;
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        ButterKnife.bind(this, v);
        // setupViews needs the flags from onCreate and the fields that ButterKnife bound just
        // above.
        setupViews();
        changePasswordButton.setText(R.string.ChangePassword);
        changePasswordButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void showMessageAndConfirm(String message) {
        // Shows the dialog with no title. Dismissing it calls presenter.onMessageConfirmed through
        // onMessageDismissed.
        DialogUtils.showAlertDialog(getActivity(), message, null,
                extras -> onMessageDismissed(extras));
    }

    @Override
    public void clearOldPassword() {
        oldPasswordEditText.setText(null);
        // Focus moves to the cleared field so the user can retype at once.
        oldPasswordEditText.requestFocus();
    }

    @Override
    public void clearNewPasswords() {
        newPasswordEditText.setText(null);
        newPasswordConfirmEditText.setText(null);
        // Both new-password fields are emptied together so they cannot disagree, and focus goes to
        // the first one.
        newPasswordEditText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_change_password:
                String newPassword = newPasswordEditText.getText().toString();
                // Passes the raw field text; the presenter checks for empty fields and for a
                // mismatch.
                presenter.changePassword(oldPasswordEditText.getText().toString(), newPasswordEditText.getText().toString(), newPasswordConfirmEditText.getText().toString());
                break;
            case R.id.btn_remind_password:
                openRemindScreen();
                break;
        }
    }

}
