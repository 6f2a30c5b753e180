/*
 * Runs a sign-in screen. It inflates and binds the layout, wires click, editor, text and touch
 * listeners, and sends user actions to one of two places: the hosting activity, which onAttach
 * casts to AuthFlowListener, or the presenter, which arrives through onPresenterReady. The
 * presenter calls back through the LoginView methods to change visibility, enable the sign-in
 * button, show dialogs and open other activities. Text watchers live only between onResume and
 * onPause, and every edit asks the presenter to re-evaluate the button. Touch listeners keep the
 * scroll view from taking gestures away from the controls, and an arrow jumps the scroll view to
 * its top or bottom.
 */
package com.valritix.mbcphone.screen.auth.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import app.auth2.AuthFlowListener;
import app.listeners.ConfirmDialogListener;
import mvp.PresenterFactory;
import mvp.PresenterFragment;
import app.ui2.InputFieldFilter;
import app.util.DialogUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.activities.AtmsOfficesActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ChatActivity;
import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.activities.RatesActivity;
import com.valritix.mbcphone.activities.RestoreAccessActivity;
import com.valritix.mbcphone.dialogs.SelectServerDialog;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.view.AutoNestedScrollView;
import com.valritix.mbcphone.view.styled.ChevronArrowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is its own listener for clicks, switch changes, editor actions and text changes.
 * onClick and onEditorAction both branch on the view id.
 */
public class SigninFragment extends PresenterFragment<LoginPresenter, LoginView> implements
        LoginView,
        View.OnClickListener,
        TextWatcher,
        CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener {

    @BindView(R.id.scroll_view)
    AutoNestedScrollView scrollView;
    @BindView(R.id.auth_primary_controls_container)
    ViewGroup primaryControlsContainer;
    @BindView(R.id.auth_secondary_controls_container)
    ViewGroup secondaryControlsContainer;
    @BindView(R.id.login)
    EditText login;
    @BindView(R.id.pwd)
    EditText password;
    @BindView(R.id.sign_in_btn)
    Button loginBtn;
    @BindView(R.id.set_pin)
    SwitchCompat setPinCheckbox;
    @BindView(R.id.label_demo)
    View demo;
    @BindView(R.id.newsBtn)
    Button newsBtn;
    @BindView(R.id.label_remind_login_or_password)
    TextView remindLogin;
    @BindView(R.id.mapBtn)
    Button mapBtn;
    @BindView(R.id.ratesBtn)
    Button ratesBtn;
    @BindView(R.id.chatBtn)
    Button chatBtn;
    @BindView(R.id.arrow_container)
    ViewGroup arrowContainer;
    @BindView(R.id.arrow)
    ChevronArrowView arrow;
    @BindView(R.id.label_scan_pc_qr_code)
    View scanPCQRCode;
    @BindView(R.id.label_about_app)
    View aboutApp;
    @BindView(R.id.label_change_server)
    View changeServer;
    @BindView(R.id.label_add_server)
    View addServer;
    @BindView(R.id.server_debug_group)
    Group serverDebugGroup;

    /**
     * Holds the hosting activity from onAttach to onDetach and is null outside that window. The
     * sign-in paths and resetAndReload check it first.
     */
    private AuthFlowListener navigator;
    /**
     * Stays null until onPresenterReady runs. updateLoginEnabled and onCheckedChanged skip their
     * work while it is null.
     */
    private LoginContract<LoginView> presenter;
    /**
     * Fetched from the activity here and used only by hideSoftKeyboard.
     */
    private InputMethodManager inputMethodManager;

    public static SigninFragment newInstance() {
        return new SigninFragment();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_signin, container, false);
        ButterKnife.bind(this, v);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Sets the primary container to exactly the display height in pixels, for example 1920 on
        // a 1080x1920 screen. The params must be set back for the new height to take effect.
        ViewGroup.LayoutParams primaryContainerLP = primaryControlsContainer.getLayoutParams();
        primaryContainerLP.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        primaryControlsContainer.setLayoutParams(primaryContainerLP);
        // Focus starts on the button rather than on either text field.
        loginBtn.requestFocus();

        setPinCheckbox.setOnCheckedChangeListener(this);
        newsBtn.setOnClickListener(this);
        mapBtn.setOnClickListener(this);
        ratesBtn.setOnClickListener(this);
        chatBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        login.setOnEditorActionListener(this);
        // navigator must already be set by onAttach before this point, or this call throws.
        login.setText(navigator.getLogin());
        password.setOnEditorActionListener(this);
        // Both fields share one filter instance, and the password field also gets a NO_SPACE
        // filter. setFilters replaces any filters declared in the layout.
        InputFieldFilter loginFilter = new InputFieldFilter(FieldType.STRING, 1);
        login.setFilters(new InputFilter[]{loginFilter});
        password.setFilters(new InputFilter[]{loginFilter, new InputFieldFilter(FieldType.NO_SPACE, 1)});

        remindLogin.setOnClickListener(this);
        demo.setOnClickListener(this);
        scanPCQRCode.setOnClickListener(this);
        aboutApp.setOnClickListener(this);
        changeServer.setOnClickListener(this);
        addServer.setOnClickListener(this);

        // Returning false here lets children still handle their own clicks after the scroll view
        // has been told not to intercept.
        View.OnTouchListener handleTouchListener = (view, event) -> onScrollTouch(view, event);
        primaryControlsContainer.setOnTouchListener((view, event) -> onPrimaryTouch(view, event));
        // the arrow container keeps its own click handling
        int[] excluded = {R.id.arrow_container};
        // Arrays.binarySearch in setTouchListenerRecursive only gives correct results on a sorted
        // array, so the ids are sorted first.
        Arrays.sort(excluded);
        setTouchListenerRecursive(primaryControlsContainer, handleTouchListener, excluded);
        // The secondary container is given no ids, so every descendant gets the listener.
        setTouchListenerRecursive(secondaryControlsContainer, handleTouchListener);

        arrowContainer.setOnClickListener(this);
        // The cast picks NestedScrollView's listener type, so the lambda does not resolve to
        // View's own scroll-change listener.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, xOldScroll, yOldScroll) ->
                onScrollChanged(view, scrollX, scrollY, xOldScroll, yOldScroll));
        // A view holds only one touch listener. If the recursive pass above reached this field,
        // this call replaces that listener, so it must come after the pass.
        login.setOnTouchListener((view, event) -> onLoginFieldTouch(view, event));
        return v;
    }

    /**
     * Walks the view tree depth first and gives the listener to each child that is not excluded,
     * and to each nested group as well. The group passed in does not receive it.
     */
    private void setTouchListenerRecursive(ViewGroup target, View.OnTouchListener listener, int... exclude) {
        for (int i = 0; i < target.getChildCount(); i++) {
            View child = target.getChildAt(i);
            // binarySearch returns a negative value when the id is absent. With exclude {5}, a
            // child with id 7 gives -2 and is included, while id 5 gives 0, so that child and its
            // whole subtree are skipped.
            if (exclude == null || Arrays.binarySearch(exclude, child.getId()) <= -1) {
                if (child instanceof ViewGroup) {
                    // No ids are passed down, so exclusion is checked only against direct children
                    // of the top-level group.
                    setTouchListenerRecursive((ViewGroup) child, listener);
                }
                child.setOnTouchListener(listener);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement AuthFlowListener.
        this.navigator = (AuthFlowListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field drops the reference to the activity once the fragment is detached.
        this.navigator = null;
    }

    @Override
    protected void onPresenterReady(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected PresenterFactory<LoginPresenter> getPresenterFactory() {
        // A new loader is created each time the base class asks for a factory.
        return new LoginPresenterLoader();
    }

    private void hideSoftKeyboard() {
        // The keyboard is hidden through the focused view's window token. Nothing happens when no
        // view has focus.
        View focused = getActivity().getCurrentFocus();
        if (null != focused)
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 136 is the request code passed to startActivityForResult in openRecovery.
        if ((requestCode == 136) && (resultCode == Activity.RESULT_OK)) {
            // On RESULT_OK, the returned "Login" and "Password" extras go straight to signIn with
            // the first flag false. onDemoConfirmed is the one caller that passes true.
            final String loginRestored = data.getExtras().getString("Login");
            navigator.signIn(false, loginRestored, data.getExtras().getString("Password"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_btn:
                if (null != navigator) {
                    // Only the password field is cleared after submitting, so the login stays in
                    // place for another attempt.
                    navigator.signIn(false, login.getText().toString(), password.getText().toString());
                    password.setText("");
                }
                break;
            case R.id.newsBtn:
                // These navigation cases hand the presenter to the navigator and do not check
                // navigator for null.
                navigator.openServiceUrl(presenter);
                break;
            case R.id.mapBtn:
                navigator.openAtmsOffices(presenter);
                break;
            case R.id.ratesBtn:
                navigator.openRates(presenter);
                break;
            case R.id.chatBtn:
                navigator.openChat(presenter);
                break;
            case R.id.label_scan_pc_qr_code:
                navigator.openPcQrScan(presenter);
                break;
            case R.id.label_about_app:
                navigator.openAbout(presenter);
                break;
            case R.id.label_change_server:
                presenter.loadServers();
                break;
            case R.id.label_add_server:
                presenter.showAddServerDialog();
                break;
            case R.id.label_remind_login_or_password:
                navigator.openRecovery(presenter);
                break;
            case R.id.arrow_container:
                // From the bottom it jumps to the top, otherwise to the bottom. setUp receives the
                // same value onScrollChanged gives for the new position: true at the top, false at
                // the bottom.
                boolean isAtBottom = scrollView.isAtBottom();
                scrollView.fullScroll(isAtBottom ? View.FOCUS_UP : View.FOCUS_DOWN);
                arrow.setUp(isAtBottom);
                arrow.requestFocus();
                break;
            case R.id.label_demo:
                showDemoModeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * On each new gesture, the scroll view and its ancestors are told not to intercept, so the
     * touched control keeps the gesture. Returning false lets the control's normal handling run.
     */
    private boolean onScrollTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollView.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * Unlike onScrollTouch, this acts on every event and returns true, so gestures that land on
     * the container itself are consumed and never scroll the view.
     */
    private boolean onPrimaryTouch(View view, MotionEvent event) {
        scrollView.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * Reads the field rather than the parameter. The arrow points up at scrollY 0, down at the
     * bottom, and is left unchanged in between.
     */
    private void onScrollChanged(NestedScrollView scrollView, int scrollX, int scrollY, int xOldScroll, int yOldScroll) {
        if (scrollY == 0) {
            arrow.setUp(true);
        } else if (this.scrollView.isAtBottom()) {
            arrow.setUp(false);
        }
    }

    // a tap on the trailing drawable clears the login field
    private boolean onLoginFieldTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand drawable.
                if (login.getCompoundDrawables()[2] != null) {
                    // x is measured from the field's left edge. With a width of 600 and a drawable
                    // 48 wide, any release at x >= 552 clears the text.
                    if (event.getX() >= (login.getWidth() - login.getCompoundDrawables()[2].getBounds().width())) {
                        login.setText("");
                        login.requestFocus();
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                scrollView.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves cursor placement and focus to the EditText.
        return false;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the password field reacts, and it does so for any action id. The keyboard is hidden
        // even when the credentials are rejected.
        switch (textView.getId()) {
            case R.id.pwd:
                hideSoftKeyboard();
                String loginStr = login.getText().toString();
                String passwordStr = password.getText().toString();
                if (null != navigator && presenter.isCredentialsValid(loginStr, passwordStr)) {
                    navigator.signIn(false, loginStr, passwordStr);
                    password.setText("");
                }
                break;
            default:
                break;
        }
        // Returning false lets the framework apply its default handling of the action.
        return false;
    }

    @Override
    public void openUrl(String url) {
        // A null or empty URL shows a toast instead of starting a viewer.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), R.string.news_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void setRemindLoginText(boolean restoreAccess) {
        // The remind label's text switches between the restore-access wording and the remind
        // wording, matching the two branches of openRecovery.
        int hint = restoreAccess ? R.string.restore_access_forgot_password : R.string.remind_login_or_password;
        remindLogin.setText(hint);
    }

    @Override
    public void showSetPinCheckbox() {
        setPinCheckbox.setVisibility(View.VISIBLE);
    }

    @Override
    public void openRates() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RatesActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void openAtmsOffices() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AtmsOfficesActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void openPcQrScan() {
        startActivity(new Intent(getContext(), ConfirmPCTransactionActivity.class));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        // setSetPinChecked also fires this listener when it changes the state, so a checked state
        // set by the presenter is sent back to it as setSetPinAfterLogin.
        if (null != this.presenter) {
            presenter.setSetPinAfterLogin(value);
        }
    }

    @Override
    public void setPcQrScanVisible(boolean visible) {
        // GONE, rather than INVISIBLE, also frees the view's layout space.
        scanPCQRCode.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDemoVisible(boolean visible) {
        demo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setChatVisible(boolean visible) {
        chatBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoginButtonEnabled(boolean enabled) {
        loginBtn.setEnabled(enabled);
    }

    @Override
    public void setSetPinChecked(boolean checked) {
        setPinCheckbox.setChecked(checked);
    }

    @Override
    public void setRemindLoginVisible(boolean visible) {
        remindLogin.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setServerDebugVisible(boolean visible) {
        // A constraint Group applies this visibility to every view it references.
        serverDebugGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These listeners are added here and removed in onPause, so they are never registered twice.
        login.addTextChangedListener(this);
        password.addTextChangedListener(this);
        // Text set while the watchers were off fired no callback, including the login set in
        // onCreateView. This call brings the button state up to date once.
        updateLoginEnabled();
    }

    @Override
    public void onPause() {
        super.onPause();
        login.removeTextChangedListener(this);
        password.removeTextChangedListener(this);
    }

    /**
     * Required by TextWatcher. Only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit of either field while the fragment is resumed.
        updateLoginEnabled();
    }

    private void updateLoginEnabled() {
        if (null != presenter) {
            presenter.updateLoginEnabled(
                    login.getText().toString(), password.getText().toString()
            );
        }
    }

    @Override
    public void openChat() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChatActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void showServerList(List<String> serverList, String currentServer) {
        Bundle data = new Bundle();
        data.putString("CurrentHost", currentServer);
        // The list is copied because putStringArrayList needs an ArrayList.
        data.putStringArrayList("HostsList", new ArrayList<>(serverList));
        SelectServerDialog serverDialog = new SelectServerDialog();
        serverDialog.setArguments(data);
        serverDialog.setResultListener((dialogBundle, isSuccess) -> onServerPickerResult(dialogBundle, isSuccess));
        serverDialog.show(getActivity().getSupportFragmentManager(), "serverPicker");
    }

    @Override
    public void openAbout() {
        // Without an attached activity, the tap does nothing.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), BaseUnrecoverableActivity.class);
            intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.ABOUT_APP);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void openRecovery(boolean restoreAccess) {
        // Nothing happens while getContext() returns null.
        if (getContext() == null) {
            return;
        }

        final Intent intent = new Intent();

        if (restoreAccess) {
            intent.setClass(getActivity(), RestoreAccessActivity.class);
            // The result comes back to onActivityResult under request code 136.
            startActivityForResult(intent, 136);
        } else {
            // This branch starts the activity without asking for a result, so onActivityResult is
            // not involved.
            intent.setClass(getContext(), BaseUnrecoverableActivity.class);
            intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.REMIND_LOGIN_OR_PASSWORD);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void showAddServerDialog() {
        // Two nulls make showServerDialog open in add mode.
        showServerDialog(null, null);
    }

    @Override
    public void resetAndReload() {
        if (null != navigator) {
            navigator.resetAndReload();
        }
    }

    @Override
    public void hideSetPinCheckbox() {
        setPinCheckbox.setVisibility(View.GONE);
    }

    /**
     * A confirmed demo signs in with the demo flag true, the fixed login "demo" and an empty
     * password.
     */
    private void onDemoConfirmed(Bundle result, boolean isConfirmed) {
        if (isConfirmed && null != navigator) {
            navigator.signIn(true, "demo", "");
            password.setText(null);
        }
    }

    private void onServerPickerResult(Bundle dialogBundle, boolean isSuccess) {
        if (isSuccess) {
            // An "EDIT" action reopens the URL dialog with the chosen host and list. Any other
            // action selects the host right away. If the host or the list is missing,
            // showServerDialog falls back to add mode.
            final String action = dialogBundle.getString("ActionID");
            final String selectedServer = dialogBundle.getString("CurrentHost");
            final ArrayList<String> hosts = dialogBundle.getStringArrayList("HostsList");
            if ("EDIT".equals(action)) {
                showServerDialog(selectedServer, hosts);
            } else {
                presenter.selectServer(selectedServer, hosts);
            }
        }
    }

    private void showDemoModeDialog() {
        Bundle data = new Bundle();
        // The title is upper-cased using the default locale.
        data.putString("Title", getString(R.string.demo_mode).toUpperCase());
        data.putString("Text", getString(R.string.info_about_demo_mode));
        data.putString("labelButtonPositive", getString(R.string.DialogOK));
        data.putString("labelButtonNegative", getString(R.string.DialogCancel));
        DialogUtils.showBundleDialog((AppCompatActivity) getActivity(), data, (dialogBundle, isSuccess) -> onDemoConfirmed(dialogBundle, isSuccess));
    }

    private void showServerDialog(String selectedServer, ArrayList<String> allowedServers) {
        // Edit mode needs both values. showAddServerDialog passes two nulls, which opens the add
        // dialog.
        final boolean editMode = selectedServer != null && allowedServers != null;

        Bundle data = new Bundle();
        data.putString("Title",
                getString(editMode ? R.string.dialog_edit_server_title : R.string.dialog_add_server_title));
        data.putString("Hint", getString(R.string.enter_server_url_hint));
        if (editMode) {
            data.putString("CurrentHost", selectedServer);
        }

        // validateInput rejects a URL the presenter already contains and shows an alert.
        // onConfirmDialogResult then applies the accepted value.
        DialogUtils.showUrlInputDialog(getActivity(), data, new ConfirmDialogListener() {
            @Override
            public boolean validateInput(Bundle args) {
                String value = args.getString("Text");
                boolean serverExists = presenter.containsServer(value);
                if (serverExists) {
                    DialogUtils.showAlertText(getActivity(), getString(R.string.BankExistV2));
                }
                return !serverExists;
            }

            @Override
            public void onConfirmDialogResult(Bundle dialogBundle, boolean isSuccess) {
                if (isSuccess) {
                    final String value = dialogBundle.getString("Text");
                    if (editMode) {
                        // In edit mode, the entered value is appended to the host list from the
                        // picker, and that list is passed to selectServer. In add mode, the value
                        // only goes to addServer.
                        allowedServers.add(value);
                        presenter.selectServer(value, allowedServers);
                    } else {
                        presenter.addServer(value);
                    }
                }
            }
        });
    }
}
