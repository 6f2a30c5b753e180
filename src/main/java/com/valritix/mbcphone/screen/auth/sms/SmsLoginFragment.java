/*
 * Screen for entering a one-time login code, either an SMS code shown with a countdown ring or an
 * 'etoken' code shown without one. onCreate reads the label text and code type from the arguments,
 * and attachPresenter hands that type to the presenter. The presenter then sets pin length, timer,
 * resend button and keyboard through the SmsLoginView methods. A full code, whether typed or set
 * by fillCode, goes to the hosting activity, as do resend requests and back navigation. That
 * activity must implement SmsLoginListener.
 */
package com.valritix.mbcphone.screen.auth.sms;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.DialogUtils;
import app.util.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.PinEditText;

import mvp.PresenterFactory;
import mvp.PresenterFragment;

public class SmsLoginFragment extends PresenterFragment<SmsLoginPresenter, SmsLoginView> implements SmsLoginView, View.OnClickListener {

    public static final String TAG = SmsLoginFragment.class.getCanonicalName() + "_TAG";

    //region Views
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.label_info) TextView labelInfo;
    @BindView(R.id.code) PinEditText code;
    @BindView(R.id.circle_timer) CircularTimeProgress circularTimeProgress;
    @BindView(R.id.btn_code_action) Button codeActionButton;
    @BindView(R.id.label_code_action_time) View codeActionTime;
    //endregion

    //region initial state and presenter
    private SmsLoginPresenter presenter;
    /**
     * This is the hosting activity cast to SmsLoginListener, so a host that does not implement it
     * fails with ClassCastException in onAttach.
     */
    private SmsLoginListener listener;
    /**
     * Set in onCreateView, so hideKeyboard and showKeyboard work only once the view exists.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Shown in labelInfo, while the title view gets a fixed string chosen by codeType.
     */
    private String initTitle;
    /**
     * The fragment compares it to 'etoken' null-safely, but the presenter calls equals on it and
     * needs it non-null.
     */
    private String codeType;
    //endregion

    private void hideKeyboard() {
        // Passing the code field's window token closes the keyboard of the window that holds it.
        inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * Handles the keyboard action: passes the entered code to the listener and clears the field
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Unlike the text watcher, this path sends the text even when it is shorter than the pin
        // count.
        listener.onCodeEntered(code.getText().toString());
        code.setText("");
        // Returning false leaves the default handling of the editor action in place.
        return false;
    }

    /**
     * The three strings go into the arguments bundle, and onCreate reads them back with the same
     * keys.
     */
    public static SmsLoginFragment newInstance(String title, String code, String codeType) {
        SmsLoginFragment fragment = new SmsLoginFragment();
        Bundle args = new Bundle();
        args.putString("initTitle", title);
        args.putString("initCode", code);
        args.putString("codeType", codeType);
        fragment.setArguments(args);
        return fragment;
    }

    //region SmsLoginView
    @Override
    public void setCodeButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the layout closes up around the hidden button.
        codeActionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the ring's space in the layout while it is hidden.
        circularTimeProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    //endregion

    //region LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initTitle = getArguments().getString("initTitle", null);
            getArguments().getString("initCode", null);
            codeType = getArguments().getString("codeType", null);
        }
        // Without this the fragment would not receive onOptionsItemSelected, including the
        // toolbar's up arrow.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_login, container, false);
        ButterKnife.bind(this, view);
        // Taken again here because onDestroyView clears it, and onAttach does not run when only
        // the view is recreated.
        listener = (SmsLoginListener) getActivity();
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.applyBackIcon(((AppCompatActivity) getActivity()), R.color.auth_page_text_color);

        codeActionButton.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        labelInfo.setText(initTitle);
        // The 'etoken' literal is on the left, so a null codeType picks the SMS title instead of
        // throwing.
        title.setText("etoken".equals(codeType) ? R.string.enter_code : R.string.enter_sms_code);
        code.setOnEditorActionListener((textView, actionId, event) -> onEditorAction(textView, actionId, event));
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // nothing to do
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when the field holds exactly getPinCount characters: with 6 pins, the
                // sixth digit hides the keyboard and sends the code, and the field is not cleared
                // here.
                if (code.length() == code.getPinCount()) {
                    hideKeyboard();
                    listener.onCodeEntered(code.getText().toString());
                }
            }
        });

        return view;
    }

    public void fillCode(String code) {
        // A code of the wrong length only shows a tooltip. With the right length, setText triggers
        // the text watcher, which hides the keyboard and submits the code.
        if (this.code.getPinCount() != code.length()) {
            DialogUtils.showTooltip((AppCompatActivity) getActivity(), getString(R.string.push_code_length_error));
        } else {
            this.code.setText(code);
        }
    }

    /**
     * Releases the action bar set in onCreateView and drops the listener, which onCreateView takes again.
     */
    @Override
    public void onDestroyView() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(null);
        listener = null;
        super.onDestroyView();
    }
    //endregion

    //region Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the presenter, which cancels the timer and posts goBack back
        // to this view, which then calls listener.goBack.
        if (item.getItemId() == android.R.id.home) {
            presenter.cancelTimerAndGoBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    @Override
    protected void attachPresenter(SmsLoginPresenter presenter) {
        this.presenter = presenter;
        // codeType must already have been read in onCreate, since setCodeType derives pin count,
        // timeout and button text from it.
        presenter.setCodeType(codeType);
    }

    @Override
    public void setCodeButtonText(String text) {
        codeActionButton.setText(text);
    }

    @Override
    public void goBack() {
        listener.goBack();
    }

    @Override
    protected PresenterFactory<SmsLoginPresenter> createPresenter() {
        // The provider obtains the presenter through the app's injection component when the base
        // class asks for it.
        return new SmsLoginPresenterProvider();
    }

    @Override
    public void setCodeTimeVisible(boolean visible) {
        codeActionTime.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SmsLoginListener) getActivity();
    }

    @Override
    public void setPinCount(int pinCount) {
        code.setPinsCount(pinCount);
    }

    @Override
    public void showKeyboard() {
        // Focus is requested first, because showSoftInput acts on the focused view.
        code.requestFocus();
        inputMethodManager.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
        code.requestFocus();
    }

    @Override
    public void requestNewCode() {
        listener.requestNewCode();
    }

    @Override
    public void setProgress(float progress) {
        // The value is the remaining seconds from the presenter's timer, counting down from the
        // value given to setTotalSeconds to 0.
        circularTimeProgress.setProgress(progress);
    }

    /**
     * Time of the last accepted code-button click on the elapsedRealtime clock; starting at 0 lets
     * the first click through.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_code_action) {
            // Clicks within one second of the last accepted one are dropped: after a click
            // accepted at 5000 ms, a click at 5600 ms is ignored and one at 6100 ms goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The presenter posts the request, and it returns as requestNewCode, which forwards it
            // to the listener.
            presenter.onCodeActionClick();
        }
    }

    @Override
    public void setTotalSeconds(int totalSeconds) {
        circularTimeProgress.setTotalSeconds(totalSeconds);
    }

}
