/*
 * Shows an ElbeTor screen with two tabs, titled from the key-management and transactions-list
 * strings. Each tab has its own list presenter, and both are swapped into the same container. A
 * single action button, relabelled per tab, first makes sure the camera permission is granted and
 * then starts either key registration or transaction confirmation for a result. An OK result
 * reloads the current presenter. While the view exists, a global layout listener on the activity
 * root hides the button when the soft keyboard is open; onDestroyView removes that listener.
 */
package com.valritix.mbcphone.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.activities.RegisterPCKeyActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.elbetor.transactions.ElbeTorKeysListFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import app.elbetor.keys.ElbeTorKeysFragment;
import app.util.DialogUtils;
import app.util.ThemeUtils;
import androidx.core.content.ContextCompat;
import callbacks.ActivityStateHolder;

public class ElbeTorFragment extends BaseFragment {

    /**
     * Index 0 serves the first tab (btn_one) and index 1 the second (btn_two). Both are built once
     * per onCreateView and reused when tabs switch.
     */
    private BaseFragmentListPresenter[] presenters;
    /**
     * The presenter currently shown; tab changes, onViewCreated and activity results reload this
     * one.
     */
    private BaseFragmentListPresenter presenter;
    /**
     * The activity root the layout listener was added to, kept so onDestroyView removes the
     * listener from the same view's observer.
     */
    private View layoutRootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    /**
     * Buttons get fixed ids so the checked id can be compared with btn_one and btn_two in the tab
     * handlers.
     */
    private RadioButton createRadioButton(int id) {
        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setId(id);
        radioButton.setAllCaps(true);
        return radioButton;
    }

    /**
     * Запуск процесса регистрации ключа/подтверждения операции
     */
    private void startKeyActivity() {
        Intent i = new Intent();
        int requestCode;
        RadioGroup tabs = rootView.findViewById(R.id.btn_container);
        int tabId = tabs.getCheckedRadioButtonId();
        // Any tab other than btn_two, including none checked (-1), starts key registration with
        // request code 105. btn_two starts transaction confirmation with 95. onActivityResult
        // treats both codes alike.
        if (tabId != R.id.btn_two) {
            i.setClass(getActivity(), RegisterPCKeyActivity.class);
            requestCode=105;
        }
        else {
            i.setClass(getActivity(), ConfirmPCTransactionActivity.class);
            requestCode=95;
        }
        startActivityForResult(i, requestCode);
    }

    /**
     * Replaces the view in elbetor_data_list with the chosen presenter's view. The two
     * presenters are reused. This does not reload; callers schedule that.
     */
    private void updatePresenter(int tabId) {
        ViewGroup contentView= rootView.findViewById(R.id.elbetor_data_list);
        // Clearing first keeps a single presenter view in the container; each call adds whatever
        // createView returns.
        contentView.removeAllViews();
        // getRootView() returns the same rootView field used above.
        TextView statusText = getRootView().findViewById(android.R.id.empty);

        Button actionBtn = rootView.findViewById(R.id.action_button);
        int actionResId;
        // The same rule as in startKeyActivity: only btn_two selects the second presenter and the
        // QR-scan label.
        if (tabId != R.id.btn_two) {
            presenter = presenters[0];
            presenter.setStatusView(statusText);
            actionResId=R.string.elbetor_add_key;
        }
        else {
            presenter= presenters[1];
            presenter.setStatusView(statusText);
            actionResId=R.string.elbetor_transaction_scan_qr_code;
        }
        actionBtn.setText(getString(actionResId));
        contentView.addView(presenter.createView());
    }

    /**
     * The layout listener keeps firing, so this does nothing once getContext() returns null.
     */
    private void updateButtonVisibility(final Button actionBtn, final View rootView) {
        if (getContext() == null) {
            return;
        }

        // GONE rather than INVISIBLE, so the button takes no space. The keyboard check is made on
        // the activity root passed in, not on this fragment's view.
        actionBtn.setVisibility(Keyboard.isKeyboardOpen(rootView) ? View.GONE : View.VISIBLE);
    }

    private void onActionClick(View v) {
        // The view argument is ignored. The key activity starts only through the permission check
        // here or after a grant in onRequestPermissionsResult.
        checkCameraPermission();
    }

    private void onTabChanged(RadioGroup group, int checkedId) {
        updatePresenter(checkedId);
        // The view is swapped first, then a reload is scheduled for the newly chosen presenter.
        presenter.scheduleReload();
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 4 is matched in onRequestPermissionsResult; the fragment's
            // requestPermissions routes the result back to this fragment.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
        } else {
            startKeyActivity();
        }
    }

    private void setupTabs(RadioGroup tabsView) {
        // Existing children are removed so the group holds only these two buttons.
        tabsView.removeAllViews();
        RadioButton keysBtn = createRadioButton(R.id.btn_one);
        RadioButton transactionsBtn = createRadioButton(R.id.btn_two);
        keysBtn.setText(R.string.pckey_management_title);
        transactionsBtn.setText(R.string.pctransactions_list_title);
        tabsView.addView(keysBtn);
        tabsView.addView(transactionsBtn);
        tabsView.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
        // check runs before the listener is set, so this initial selection does not call
        // onTabChanged; onCreateView calls updatePresenter itself instead.
        tabsView.check(R.id.btn_one);

        tabsView.setOnCheckedChangeListener(this::onTabChanged);
    }

    private void showCameraPermissionRationale() {
        RadioGroup tabs = rootView.findViewById(R.id.btn_container);
        int tabId = tabs.getCheckedRadioButtonId();
        int resId;
        // Here the test is on btn_one, so with no tab checked the QR-code message is shown.
        if (tabId == R.id.btn_one) {
            resId=R.string.register_pckey_need_camera_permission_message;
        }
        else {
            resId=R.string.pctransaction_scan_qr_code_need_camera_permission_message;
        }
        DialogUtils.showTooltip((AppCompatActivity) getActivity(), getString(resId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On restart nothing below runs and presenters stays null. onViewCreated is not called for
        // a null view, and onActivityCreated returns early when getView() is null.
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_elbetor, container, false);
        // setupToolbar needs rootView, so it follows the inflate. The next line relies on a
        // support action bar being present.
        setupToolbar();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon(activity);

        // One profile, read from the foreground state, is passed to both presenters.
        ClientProfile activeProfile = MBSClient.getInstance().getForegroundState().getClientProfile();

        presenters = new BaseFragmentListPresenter[]{
                new ElbeTorKeysFragment(this, activeProfile),
                new ElbeTorKeysListFragment(this, activeProfile)};

        RadioGroup tabs = rootView.findViewById(R.id.btn_container);
        setupTabs(tabs);
        // Matches the tab checked in setupTabs. Loading is left to onViewCreated.
        updatePresenter(R.id.btn_one);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(R.string.elbetor);

        Button actionBtn = rootView.findViewById(R.id.action_button);
        actionBtn.setOnClickListener(this::onActionClick);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated like a denial and shows the rationale tooltip.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startKeyActivity();
                } else {
                    showCameraPermissionRationale();
                }
                break;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // presenter was set by updatePresenter in onCreateView, which runs before this whenever a
        // view exists.
        presenter.scheduleReload();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No view means onCreateView returned null on restart, so there is no button to watch.
        if (getView() == null) {
            return;
        }
        // Hide the action button while the soft keyboard is open
        final View activityRootView = getActivity().findViewById(R.id.activityRoot);
        final Button actionBtn = rootView.findViewById(R.id.action_button);
        layoutListener = () -> {
            updateButtonVisibility(actionBtn, activityRootView);
        };
        // Stored so onDestroyView removes the listener from the same observer it was added to.
        layoutRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroyView() {
        // The null check pairs this with onActivityCreated. Clearing both fields makes a second
        // call do nothing.
        if (layoutListener != null) {
            layoutRootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
            layoutRootView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 105:
            case 95:
                if (resultCode == Activity.RESULT_OK) {
                    // Both request codes from startKeyActivity reload whichever presenter is
                    // current.
                    presenter.scheduleReload();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
