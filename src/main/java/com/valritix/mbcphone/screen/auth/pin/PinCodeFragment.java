/*
 * Drives a PIN keypad screen: digit, backspace and fingerprint taps go to the presenter, which
 * answers through the PinView methods here to draw dots, show tooltips and submit the PIN. The
 * host activity is cast to AuthFlowListener in onAttach and dropped in onDetach, and it receives
 * submissions, resets, skips and navigation requests, most of which pass the presenter along. The
 * set-PIN flag and the state arrive in the arguments and are read in onCreate, and the flag
 * reaches the presenter in onPresenterReady. The layout is a scroll view whose first panel fills
 * the screen height; touch listeners decide when that scroll view may take over swipes, while an
 * arrow button jumps between its top and bottom.
 */
package com.valritix.mbcphone.screen.auth.pin;

import app.auth2.AuthFlowListener;
import app.dialog.DialogText;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.ThemeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.activities.AtmsOfficesActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ChatActivity;
import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.activities.RatesActivity;
import com.valritix.mbcphone.ms.biometric.FingerprintAuthenticator;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.AutoNestedScrollView;
import com.valritix.mbcphone.view.styled.ChevronArrowView;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

import java.util.Arrays;

import mvp.PresenterFactory;
import mvp.PresenterFragment;

/**
 * Screen for entering or setting a PIN. The int state picks the colour scheme (2 versus any other
 * value) and the reset action (1 resets the PIN, 0 skips PIN setup). setPinCode hides the
 * fingerprint, forgot-code and secondary controls.
 */
public class PinCodeFragment
        extends PresenterFragment<PinPresenter, PinView>
        implements PinView, View.OnClickListener {

    /**
     * Public tag for the fragment: the canonical class name followed by "_TAG".
     */
    public static final String TAG = PinCodeFragment.class.getCanonicalName() + "_TAG";

    /**
     * Argument bundle keys, written by newInstance and read in onCreate.
     */
    private static final String SET_PIN_CODE = "SET_PIN_CODE";
    private static final String STATE = "STATE";
    /**
     * True in set-PIN mode, where the up arrow is shown and the fingerprint, forgot-code, arrow
     * and secondary controls are hidden.
     */
    private boolean setPinCode;
    /**
     * Value 2 selects the alternate colours in every styling branch, and values 1 and 0 pick the
     * action of the reset dialog. It stays 0 when there are no arguments.
     */
    private int state;
    /**
     * Set in onPresenterReady; keypad clicks, submitPin, resetInput and the reset dialog all
     * dereference it.
     */
    private PinCodePresenter presenter;
    /**
     * Built in onCreateView with the prompt from buildFingerprintPrompt, and handed to the
     * presenter when the fingerprint button is tapped.
     */
    private FingerprintAuthenticator fingerprintAuthenticator;

    /**
     * Views
     */
    @BindView(R.id.action_label)
    TextView actionLabel;
    /**
     * The ten digit keys are styled together in styleKeypad and told apart by view id in onClick.
     */
    @BindView(R.id.number_1)
    TextView num_1;
    @BindView(R.id.number_2)
    TextView num_2;
    @BindView(R.id.number_3)
    TextView num_3;
    @BindView(R.id.number_4)
    TextView num_4;
    @BindView(R.id.number_5)
    TextView num_5;
    @BindView(R.id.number_6)
    TextView num_6;
    @BindView(R.id.number_7)
    TextView num_7;
    @BindView(R.id.number_8)
    TextView num_8;
    @BindView(R.id.number_9)
    TextView num_9;
    @BindView(R.id.number_0)
    TextView num_0;
    @BindView(R.id.title)
    TextView title;
    /**
     * Holds one ImageView dot per PIN digit and is rebuilt by showPinLength; image level 1 marks
     * an entered digit and level 0 an empty one.
     */
    @BindView(R.id.pin_dots_container)
    LinearLayout pinDotsContainer;
    @BindView(R.id.key_back)
    ImageButton keyBackspace;
    @BindView(R.id.label_forgot_code)
    TextView forgotCode;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.scroll_view)
    AutoNestedScrollView scrollView;
    @BindView(R.id.arrow_container)
    ViewGroup arrowContainer;
    /**
     * Its direction is set by onScrollChanged and by arrow taps in onClick.
     */
    @BindView(R.id.arrow)
    ChevronArrowView arrow;
    /**
     * Stretched to the display height in onCreateView, so the secondary controls sit below it.
     */
    @BindView(R.id.auth_primary_controls_container)
    ViewGroup primaryControlsContainer;
    @BindView(R.id.auth_secondary_controls_container)
    ViewGroup secondaryControlsContainer;
    @BindView(R.id.newsBtn)
    Button newsBtn;
    @BindView(R.id.mapBtn)
    Button mapBtn;
    @BindView(R.id.ratesBtn)
    Button ratesBtn;
    @BindView(R.id.chatBtn)
    Button chatBtn;
    @BindView(R.id.content_container)
    ViewGroup contentContainer;
    @BindView(R.id.label_about_app)
    View aboutApp;
    @BindView(R.id.label_scan_pc_qr_code)
    View scanPCQRCode;
    @BindView(R.id.finger_print)
    ImageButton fingerPrint;
    /**
     * Hidden in onCreateView in every mode.
     */
    @BindView(R.id.server_debug_group)
    Group serverDebugGroup;

    /**
     * The host activity; set in onAttach and nulled in onDetach.
     */
    private AuthFlowListener router;

    /**
     * Both values travel in the argument bundle and are read back in onCreate.
     */
    public static PinCodeFragment newInstance(boolean setPinCode, int state) {
        PinCodeFragment fragment = new PinCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean(SET_PIN_CODE, setPinCode);
        args.putInt(STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the action label colour from the theme: the primary text colour in state 2 and the
     * auth page text colour otherwise, each looked up by a theme key plus a colour resource. Does
     * nothing when the fragment has no context.
     */
    private void updateActionLabelColor() {
        if (getContext() == null) {
            return;
        }
        int labelTextColor;
        if (state == 2) {
            labelTextColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_primaryTextColor,
                    R.color.primary_text_color);
        } else {
            labelTextColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_authPageTextColor,
                    R.color.auth_page_text_color);
        }
        actionLabel.setTextColor(labelTextColor);
    }

    /**
     * Gives each key the light Roboto typeface, the text colour, a ripple background built from
     * the text and background colours, and this fragment as click listener, then tints the
     * fingerprint and backspace icons. In state 2 the background is the secondary light text
     * colour and the icons take that colour too. Otherwise the background is the text colour run
     * through withAlpha with 0.5, and the icons take the text colour.
     */
    private void styleKeypad(TextView[] textViews) {
        if (getContext() == null) {
            return;
        }
        int textColor;
        if (state == 2) {
            textColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_formBgColor,
                    R.color.main_background_color);
        } else {
            textColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_pinPageKeyboardTextColor,
                    R.color.pin_page_keyboard_text_color);
        }
        int backgroundColor;
        if (state == 2) {
            backgroundColor = ThemeUtils.resolveThemeColor(getContext(),
                    R.string.key_secondaryTextLightColor,
                    R.color.secondary_text_light_color);
        } else {
            backgroundColor = ThemeUtils.withAlpha(textColor, .5f);
        }
        // Loaded once per call and shared by every key in the array.
        Typeface lightFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto_light.ttf");
        for (TextView textView : textViews) {
            textView.setTypeface(lightFont);
            textView.setTextColor(textColor);
            // This listener is what routes every digit tap to onClick.
            textView.setOnClickListener(this);
            textView.setBackground(
                    ThemeUtils.createRippleDrawable(textColor, backgroundColor));
        }
        int imageButtonTint;
        if (state == 2) {
            imageButtonTint = backgroundColor;
        } else {
            imageButtonTint = textColor;
        }
        // Both image buttons always get the same tint.
        fingerPrint.setImageTintList(ColorStateList.valueOf(imageButtonTint));
        keyBackspace.setImageTintList(ColorStateList.valueOf(imageButtonTint));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep false and 0, so the screen runs in entry mode with the
        // default colours.
        if (getArguments() != null) {
            setPinCode = getArguments().getBoolean(SET_PIN_CODE, false);
            state = getArguments().getInt(STATE, 0);
        }

        // Needed for onOptionsItemSelected to receive the up button.
        setHasOptionsMenu(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pin_code, container, false);
        ButterKnife.bind(this, root);

        // Making the primary panel exactly one screen tall keeps the keypad filling the view, so
        // the secondary controls are reached only by scrolling.
        ViewGroup.LayoutParams layoutParams = primaryControlsContainer.getLayoutParams();
        layoutParams.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        primaryControlsContainer.setLayoutParams(layoutParams);

        // init actionbar
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar stays the support action bar until onDetach clears it. The up arrow is shown
        // only in set-PIN mode.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(setPinCode);
        updateActionLabelColor();

        styleKeypad(new TextView[] {
                num_0, num_1, num_2, num_3, num_4, num_5, num_6, num_7, num_8, num_9
        });

        keyBackspace.setOnClickListener(this);
        fingerPrint.setOnClickListener(this);

        // Setting a new PIN offers no fingerprint, reset, arrow or secondary navigation.
        if (setPinCode) {
            fingerPrint.setVisibility(View.GONE);
            forgotCode.setVisibility(View.GONE);
            arrowContainer.setVisibility(View.GONE);
            secondaryControlsContainer.setVisibility(View.GONE);
        }

        int actionbarItemsColorRes;
        // State 2 paints the scroll view with the top panel colour and tints the content
        // container's own background; other states remove that background. The chosen colour
        // resource is used below only in set-PIN mode, for the back icon and the title.
        if (state == 2) {
            actionbarItemsColorRes = R.color.actionbar_text_color;
            int actionBarBackgroundColor =
                    ThemeUtils.resolveThemeColor(getContext(), R.string.key_topPanelBgColor,
                            R.color.actionbar_background_color);
            scrollView.setBackgroundColor(actionBarBackgroundColor);
            int mainBgColor =
                    ThemeUtils.resolveThemeColor(getContext(), R.string.key_formBgColor,
                            R.color.main_background_color);
            BitmapUtils.tintDrawable(contentContainer.getBackground(), mainBgColor);
        } else {
            actionbarItemsColorRes = R.color.auth_page_text_color;
            contentContainer.setBackground(null);
        }
        if (setPinCode) {
            ThemeUtils.applyBackIcon((AppCompatActivity) getActivity(), actionbarItemsColorRes);
            title.setTextColor(ThemeUtils.resolveActionBarColor(getContext(), actionbarItemsColorRes));
        }

        // Forgot-code opens the reset dialog, whose OK action depends on state.
        forgotCode.setOnClickListener(v -> showResetPinDialog(v));
        newsBtn.setOnClickListener(this);
        mapBtn.setOnClickListener(this);
        ratesBtn.setOnClickListener(this);
        chatBtn.setOnClickListener(this);
        scanPCQRCode.setOnClickListener(this);
        aboutApp.setOnClickListener(this);
        serverDebugGroup.setVisibility(View.GONE);

        // Descendants of both panels get scrollTouchListener, which lets the scroll view intercept
        // again on ACTION_DOWN and returns false so the descendant still handles its own taps. The
        // primary panel itself gets onControlsTouch, which blocks interception and consumes
        // whatever reaches it. The arrow container and its children are left out, so only its
        // click listener acts.
        View.OnTouchListener scrollTouchListener = (v, event) -> onScrollAreaTouch(v, event);
        primaryControlsContainer.setOnTouchListener((v, event) -> onControlsTouch(v, event));
        int arrowContainerId = R.id.arrow_container;
        int[] exceptedArrayIds = new int[] { arrowContainerId };
        // setTouchListenerRecursive finds exclusions with binarySearch, so the array must be
        // sorted ascending. With one id, sorting changes nothing, but it keeps that rule if ids
        // are added.
        Arrays.sort(exceptedArrayIds);
        // Exclusions are checked only among the direct children of primaryControlsContainer,
        // because the recursive call passes no ids.
        setTouchListenerRecursive(primaryControlsContainer, scrollTouchListener, exceptedArrayIds);
        setTouchListenerRecursive(secondaryControlsContainer, scrollTouchListener);
        arrowContainer.setOnClickListener(this);

        // Keeps the arrow direction in step with manual scrolling.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });

        // A new authenticator is built each time the view is created, bound to the current
        // activity.
        fingerprintAuthenticator = new FingerprintAuthenticator(getActivity(), buildFingerprintPrompt());

        return root;
    }

    /**
     * Prompt text for fingerprint sign-in: the touch_id caption, the use_touch_for_auth title and
     * the cancel string as message.
     */
    private DialogText buildFingerprintPrompt() {
        return new DialogText()
                .setCaption(getString(R.string.touch_id))
                .setTitle(getString(R.string.use_touch_for_auth))
                .setMessage(getString(R.string.cancel));
    }

    /**
     * Рекурсивно устанавливает {@code listener} на всех потомков {@code rootView}.
     * @param except id views, на которые не устанавливается слушатель
     * (вместе с детьми)
     */
    private void setTouchListenerRecursive(ViewGroup rootView,
                                           View.OnTouchListener listener,
                                           @Nullable int... except) {
        // binarySearch returns a non-negative index when the id is present, so "> -1" means the
        // child is excluded, and an excluded child is skipped together with its subtree. Each
        // ViewGroup child gets the listener after its own descendants do, and rootView itself gets
        // none.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (except != null) {
                int childId = child.getId();
                if (Arrays.binarySearch(except, childId) > -1) {
                    continue;
                }
            }
            if (child instanceof ViewGroup) {
                setTouchListenerRecursive((ViewGroup) child, listener);
            }
            child.setOnTouchListener(listener);
        }
    }

    /**
     * Разрешить свайп для {@code scrollView} по нажатию на {@code view}
     */
    private boolean onScrollAreaTouch(View view, MotionEvent motionEvent) {
        // Only the press re-enables interception; moves and releases leave the flag as it was last
        // set.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        }
        // Not consuming the event lets the touched view's click and ripple still work.
        return false;
    }

    /**
     * Запретить свайп для {@code scrollView} по нажатию на {@code view}
     */
    private boolean onControlsTouch(View view, MotionEvent motionEvent) {
        // Runs for every action, not only ACTION_DOWN, and always consumes, so touches on empty
        // panel area never start a scroll.
        scrollView.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void onScrollChanged(NestedScrollView v,
                                 int scrollX,
                                 int scrollY,
                                 int oldScrollX,
                                 int oldScrollY) {
        // At the top the arrow gets setUp(true) and at the bottom setUp(false); positions in
        // between keep its last direction. Example: scrolling from 0 to 40 on a long page changes
        // nothing until isAtBottom is true.
        if (scrollY == 0) {
            arrow.setUp(true);
        } else if (scrollView.isAtBottom()) {
            arrow.setUp(false);
        }
    }

    @Override
    public void showPinCheckFailed() {
        // Skipped when detached, since the tooltip needs an AppCompatActivity.
        if (getActivity() == null) {
            return;
        }
        DialogUtils.showTooltip((AppCompatActivity) getActivity(),
                getString(R.string.pin_check_is_failed));
    }

    @Override
    public void closeScreen() {
        // Throws if called after onDetach has cleared router.
        router.closePinScreen();
    }

    @Override
    public void showTitle(String title) {
        // The title text goes to actionLabel, while showSubtitle writes the view named title.
        actionLabel.setText(title);
    }

    /**
     * Detaches the toolbar before super.onDetach, then drops the router. Later router calls that are not
     * null-checked will fail.
     */
    @Override
    public void onDetach() {
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(null);
        }
        super.onDetach();
        router = null;
    }

    @Override
    public void clearPinDots() {
        // Returns every dot to level 0; an empty container is left as it is.
        if (pinDotsContainer.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < pinDotsContainer.getChildCount(); i++) {
            ((ImageView) pinDotsContainer.getChildAt(i)).setImageLevel(0);
        }
    }

    /**
     * With saveIt the value goes to submitPin alone. Otherwise the dots and the entered PIN are reset,
     * then it goes to submitPin with useTouchId false. Nothing happens without a router.
     */
    @Override
    public void submitPin(String pinValue, boolean saveIt, boolean goBack) {
        if (router != null) {
            if (saveIt) {
                router.submitPin(pinValue, saveIt);
            } else {
                clearPinDots();
                presenter.resetEnteredPin();
                router.submitPin(pinValue, saveIt, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button is consumed and forwarded to the presenter; other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            presenter.onHomePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the presenter for later key handling and passes on the set-PIN mode read in onCreate.
     */
    @Override
    protected void onPresenterReady(PinPresenter presenter) {
        this.presenter = presenter;
        presenter.setSetPinMode(setPinCode);
    }

    @Override
    public void showPinMismatch() {
        if (getActivity() == null) {
            return;
        }
        // Same detached guard as in showPinCheckFailed.
        DialogUtils.showTooltip((AppCompatActivity) getActivity(), getString(R.string.pin_not_equal_enter_again));
    }

    @Override
    public void showSubtitle(String subtitle) {
        title.setText(subtitle);
    }

    /**
     * The result bundle is ignored; confirming always resets the PIN.
     */
    private void onPinResetConfirmed(Bundle result) {
        router.resetPin();
    }

    @Override
    public void openAbout() {
        if (getActivity() != null) {
            // The about screen is a BaseUnrecoverableActivity, told which fragment to show through
            // the TARGET_FRAGMENT extra.
            Intent intent = new Intent(getActivity(), BaseUnrecoverableActivity.class);
            intent.putExtra("TARGET_FRAGMENT",
                    BaseUnrecoverableActivity.TargetFragment.ABOUT_APP);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void showPinLengthChanged() {
        // Confirming the tooltip calls onPinResetConfirmed, which resets the PIN through the
        // router.
        DialogUtils.showTooltipWithCallback((AppCompatActivity) getActivity(),
                getString(R.string.pin_length_changed_pin_will_be_reset),
                null, result -> onPinResetConfirmed(result));
    }

    @Override
    public void showPinProgress(int pinCompletion) {
        if (pinDotsContainer.getChildCount() == 0) {
            return;
        }
        // Dots with an index below pinCompletion are filled. Example: with four dots, a
        // pinCompletion of 2 gives levels 1, 1, 0, 0; a value of 4 or more fills all dots, and 0
        // or less clears them all.
        for (int i = 0; i < pinDotsContainer.getChildCount(); i++) {
            ((ImageView) pinDotsContainer.getChildAt(i)).setImageLevel(i < pinCompletion ? 1 : 0);
        }
    }

    @Override
    public void openAtmsOffices() {
        if(getContext() == null) {
            return ;
        }
        // Explicit intents start the app's own screens; this opener, like openChat and openRates,
        // does nothing without a context.
        Intent intent = new Intent();
        intent.setClass(getContext(), AtmsOfficesActivity.class);
        startActivity(intent);
    }

    @Override
    public void openChat() {
        if(getContext() == null) {
            return ;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), ChatActivity.class);
        startActivity(intent);
    }

    @Override
    public void openUrl(String url) {
        // TextUtils.isEmpty is true for both null and "", so either one shows the empty-news toast
        // instead of starting a view intent.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), R.string.news_empty_message,
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void openRates() {
        if(getContext() == null) {
            return ;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), RatesActivity.class);
        startActivity(intent);
    }

    @Override
    public void signInWithFingerprint() {
        // Passes no PIN and true as the third argument, the flag that submitPin sets to false.
        router.submitPin(null, false, true);
    }

    /**
     * Same flow as the three-argument submitPin.
     */
    @Override
    public void submitPin(String rawPinValue, boolean saveIt) {
        if (router != null) {
            if (saveIt) {
                router.submitPin(rawPinValue, saveIt);
            } else {
                clearPinDots();
                presenter.resetEnteredPin();
                router.submitPin(rawPinValue, saveIt, false);
            }
        }
    }

    @Override
    public void setScanPcQrCodeVisible(boolean visible) {
        // GONE also frees the control's layout space.
        scanPCQRCode.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPinLength(int pinLength) {
        if(getContext() == null) {
            return ;
        }
        // Rebuilds the dots from scratch, so calling this again with a new length leaves no stale
        // dots. Example: a pinLength of 4 adds four empty dots at indexes 0 to 3. A pinLength of 0
        // or less leaves the container empty, and clearPinDots and showPinProgress then do
        // nothing.
        pinDotsContainer.removeAllViews();

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance serves every dot, with medium_vertical_margin on the left and
        // right.
        iconParams.leftMargin = iconParams.rightMargin = pinDotsContainer.getContext()
                .getResources().getDimensionPixelSize(R.dimen.medium_vertical_margin);

        for (int i = 0; i < pinLength; i++) {
            ImageView view = new ImageView(getContext());
            Drawable pinIcon = ContextCompat.getDrawable(getContext(), R.drawable.pin_dot);
            // A dot is added only when its drawable loads, so the count can fall short of
            // pinLength.
            if (pinIcon != null) {
                int drawableTintColor;
                // The dot colour follows the same state 2 split as the keypad.
                if (state == 2) {
                    drawableTintColor = ThemeUtils.resolveThemeColor(getContext(),
                            R.string.key_gradientButtonFirstColor,
                            R.color.gradient_button_enabled_first_color);
                } else {
                    drawableTintColor = ThemeUtils.resolveThemeColor(getContext(),
                            R.string.key_pinPageDotColor,
                            R.color.pin_page_dot_color);
                }
                BitmapUtils.tintDrawable(pinIcon, drawableTintColor);
                view.setImageDrawable(pinIcon);
                // Level 0 is the unfilled state that showPinProgress and clearPinDots return
                // to.
                view.setImageLevel(0);
                view.setLayoutParams(iconParams);
                pinDotsContainer.addView(view, i);
            }
        }
    }

    @Override
    public void setChatButtonVisible(boolean visible) {
        chatBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFingerprintButton() {
        // Restores visibility only; clickability comes from enableFingerprintButton.
        fingerPrint.setVisibility(View.VISIBLE);
    }

    @Override
    public void openPcQrScan() {
        startActivity(new Intent(getContext(), ConfirmPCTransactionActivity.class));
    }

    @Override
    public void hideFingerprintButton() {
        // INVISIBLE keeps the button's space in the layout, unlike GONE, and the button also stops
        // taking clicks.
        fingerPrint.setVisibility(View.INVISIBLE);
        fingerPrint.setClickable(false);
    }

    @Override
    public void enableFingerprintButton() {
        fingerPrint.setClickable(true);
        // SRC_IN draws the colour wherever the icon has pixels, replacing the icon's own colours.
        int color = ThemeUtils.resolveActionBarColor(getContext(),
                R.color.fingerprint_enable_color);
        fingerPrint.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Clears the PIN typed so far, as the host asks when a new PIN is to be entered again.
     */
    public void resetInput() {
        presenter.resetEnteredPin();
    }

    @Override
    public void disableFingerprintButton() {
        if (getContext() == null) {
            return;
        }
        fingerPrint.setClickable(false);
        // The disabled colour is read straight from resources, not through the theme helper used
        // for the enabled colour.
        fingerPrint.setColorFilter(ContextCompat.getColor(getContext(), R.color.fingerprint_disable_color),
                PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AuthFlowListener, or this cast throws.
        router = (AuthFlowListener) getActivity();
    }

    /**
     * State 1 resets the PIN and state 0 skips PIN setup. Any other state does nothing. Only the
     * skip branch checks router for null.
     */
    private void onResetPinConfirmed(DialogInterface dlg, int which) {
        if (state == 1) {
            router.resetPin();
        } else {
            if (state == 0) {
                if (router != null) {
                    router.skipPinSetup();
                }
            }
        }
    }

    /**
     * Dismissal is left to the dialog's own button handling.
     */
    private static void onResetPinCancelled(DialogInterface dlg, int which) {
        // NOOP
    }

    /**
     * The message mentions touch ID when the presenter reports it enabled. OK runs
     * onResetPinConfirmed, and Cancel does nothing.
     */
    private void showResetPinDialog(View v) {
        int text;

        if (presenter.isTouchIdEnabled()) {
            text = R.string.reset_pin_touch;
        } else {
            text = R.string.reset_pin;
        }

        AlertDialog.Builder
                builder = new StyledAlertDialog.Builder(getContext(), R.style.BasicAlertDialog);
        builder.setTitle(getResources().getString(R.string.attention_with_mark));
        builder.setMessage(text);
        builder.setPositiveButton(R.string.DialogOK,
                (dlg, which) -> onResetPinConfirmed(dlg, which));
        builder.setNegativeButton(R.string.DialogCancel,
                (dlg, which) -> onResetPinCancelled(dlg, which));
        builder.show();
    }

    @Override
    protected PresenterFactory<PinPresenter> createPresenterFactory() {
        // Returns a new PinPresenterProvider as the presenter factory.
        return new PinPresenterProvider();
    }

    @Override
    public void onClick(View v) {
        // Digit keys send their digit as a one-character string, and navigation taps go to the
        // router together with the presenter. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.arrow_container:
                // Scrolls to the far end and sets the arrow to that end's direction at once,
                // matching what onScrollChanged sets there. Example: at the bottom, atBottom is
                // true, so the view scrolls up and the arrow gets setUp(true).
                boolean atBottom = scrollView.isAtBottom();
                scrollView.fullScroll(atBottom ?
                        View.FOCUS_UP : View.FOCUS_DOWN);
                arrow.setUp(atBottom);
                break;
            case R.id.number_0:
                presenter.onDigitEntered("0");
                break;
            case R.id.number_1:
                presenter.onDigitEntered("1");
                break;
            case R.id.number_2:
                presenter.onDigitEntered("2");
                break;
            case R.id.number_3:
                presenter.onDigitEntered("3");
                break;
            case R.id.number_4:
                presenter.onDigitEntered("4");
                break;
            case R.id.number_5:
                presenter.onDigitEntered("5");
                break;
            case R.id.number_6:
                presenter.onDigitEntered("6");
                break;
            case R.id.number_7:
                presenter.onDigitEntered("7");
                break;
            case R.id.number_8:
                presenter.onDigitEntered("8");
                break;
            case R.id.number_9:
                presenter.onDigitEntered("9");
                break;
            case R.id.key_back:
                presenter.onBackspacePressed();
                break;
            case R.id.finger_print:
                // Hands over the authenticator built in onCreateView.
                presenter.authenticateWithFingerprint(fingerprintAuthenticator);
                break;
            case R.id.newsBtn:
                router.openServiceUrl(presenter);
                break;
            case R.id.mapBtn:
                router.openAtmsOffices(presenter);
                break;
            case R.id.ratesBtn:
                router.openRates(presenter);
                break;
            case R.id.chatBtn:
                router.openChat(presenter);
                break;
            case R.id.label_about_app:
                router.openAbout(presenter);
                break;
            case R.id.label_scan_pc_qr_code:
                router.openPcQrScan(presenter);
                break;
        }
    }
}
