/*
 * Shows the settings screen and connects it to the presenter. Item clicks and the toolbar action
 * are forwarded to the presenter. The presenter posts each request back to the main thread and
 * then calls this fragment's SettingsView methods, which start other activities or ask the drawer
 * controller to confirm exit. The presenter is built by SettingsPresenterProvider and handed over
 * through injectPresenter. ButterKnife fills the bound view fields in onCreateView, and
 * onDestroyView clears them again.
 */
package com.valritix.mbcphone.screen.settings;

import app.util.ThemeUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MyDevicesActivity;
import com.valritix.mbcphone.activities.PushSettingsActivity;
import com.valritix.mbcphone.activities.SecuritySettingsActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import mvp.PresenterFactory;
import mvp.PresenterFragment;

import callbacks.ActivityStateHolder;

/**
 * Settings. Simple fragment.
 */
public class SettingsFragment extends PresenterFragment<SettingsPresenterImpl, SettingsView> implements SettingsView, View.OnClickListener {

    /**
     * Filled by ButterKnife from the inflated layout; the clickable items all share this fragment
     * as their click listener, and onClick tells them apart by view id.
     */
    @BindView(R.id.settings_item_auth_sign)
    View itemAuthSign;
    @BindView(R.id.settings_item_my_devices)
    ViewGroup itemMyDevices;
    @BindView(R.id.settings_item_my_devices_count)
    TextView itemMyDevicesCount;
    @BindView(R.id.settings_item_push)
    View itemPushSettings;
    @BindView(R.id.settings_item_logout)
    View itemLogout;

    /**
     * Held as the SettingsPresenter interface; onClick and onOptionsItemSelected call it with no
     * null check.
     */
    private SettingsPresenter presenter;

    /**
     * Returned by ButterKnife.bind; it stays null when onCreateView built no view, and
     * onDestroyView resets it to null.
     */
    private Unbinder unbinder;

    /**
     * Supplies the factory the PresenterFragment base uses to obtain the presenter.
     */
    @Override
    protected PresenterFactory<SettingsPresenterImpl> createPresenterProvider() {
        return new SettingsPresenterProvider();
    }

    @Override
    protected void injectPresenter(SettingsPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void logout() {
        // Does nothing while requireActivity() is null; otherwise it hands requireActivity() to the drawer controller, so
        // requireActivity() must be an AppCompatActivity.
        if (requireActivity() != null) {
            MBSClient.getInstance().getDrawerController().confirmExit(
                (AppCompatActivity) requireActivity());
        }
    }

    /**
     * GONE rather than INVISIBLE takes the push item out of the layout, so the remaining items
     * close the gap.
     */
    @Override
    public void setPushSettingsVisible(boolean visible) {
        itemPushSettings.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Final step of the toolbar info action, reached through the presenter's onMainActionClick;
     * the ABOUT_APP value is passed in the TARGET_FRAGMENT extra.
     */
    @Override
    public void showAboutApp() {
        if (requireActivity() != null) {
            Intent intent = new Intent(requireActivity(), BaseUnrecoverableActivity.class);
            intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.ABOUT_APP);
            requireActivity().startActivity(intent);
        }
    }

    @Override
    public void showSecuritySettings() {
        if (requireActivity() == null) {
            return;
        }
        requireActivity().startActivity(new Intent(requireActivity(), SecuritySettingsActivity.class));
    }

    /**
     * Every extra of the host activity's intent is copied into the new intent, so
     * MyDevicesActivity receives whatever this activity was started with; the null check skips the
     * copy when there are no extras.
     */
    @Override
    public void showMyDevices() {
        if (requireActivity() == null) {
            return;
        }
        Intent intent = new Intent(requireActivity(), MyDevicesActivity.class);
        if (requireActivity().getIntent().getExtras() != null) {
            intent.putExtras(requireActivity().getIntent().getExtras());
        }
        requireActivity().startActivity(intent);
    }

    /**
     * The presenter calls this on the main thread once the device request ends, passing a number
     * such as "3" or, on failure, the minus label; beginDelayedTransition animates the row's
     * layout change caused by the new text.
     */
    @Override
    public void setMyDevicesCount(String count) {
        TransitionManager.beginDelayedTransition(itemMyDevices);
        itemMyDevicesCount.setText(count);
    }

    /**
     * Forwards the host intent's extras to PushSettingsActivity in the same way as showMyDevices.
     */
    @Override
    public void showPushSettings() {
        if (requireActivity() == null) {
            return;
        }
        Intent intent = new Intent(requireActivity(), PushSettingsActivity.class);
        if (requireActivity().getIntent().getExtras() != null) {
            intent.putExtras(requireActivity().getIntent().getExtras());
        }
        requireActivity().startActivity(intent);
    }

    /**
     * Only the single toolbar action is handled here; any other item, such as the up arrow, goes
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_action) {
            presenter.onMainActionClick();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs only because onCreateView called setHasOptionsMenu(true); the one-item menu gets the
     * info icon, tinted to the current theme.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.single_action, menu);
        MenuItem item = menu.findItem(R.id.main_action);
        item.setIcon(R.drawable.ic_info);
        ThemeUtils.tintDrawable(getContext(), item.getIcon());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity() must implement ActivityStateHolder, or this cast throws. When the state is lost, no
        // view is created and the bound fields stay null.
        if (!((ActivityStateHolder) requireActivity()).isStateLost()) {
            View fragment = inflater.inflate(R.layout.fragment_settings, container, false);
            // Binding has to come before the listener calls below, because they use the fields it
            // fills; the unbinder is kept for onDestroyView.
            unbinder = ButterKnife.bind(this, fragment);

            itemAuthSign.setOnClickListener(this);
            itemMyDevices.setOnClickListener(this);
            itemLogout.setOnClickListener(this);
            itemPushSettings.setOnClickListener(this);

            // The layout's toolbar becomes the support action bar, which needs requireActivity() to be an
            // AppCompatActivity.
            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ThemeUtils.tintActionBarBackIcon((AppCompatActivity) requireActivity());
            TextView title = fragment.findViewById(R.id.title);
            title.setText(R.string.menu_item_settings_title);

            // Requested only after a view was built, so a fragment whose state was lost shows no
            // menu.
            setHasOptionsMenu(true);
            return fragment;
        }
        return null;
    }

    /**
     * The null check covers the case where onCreateView returned without binding, and resetting
     * the field makes a repeated call do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Each item id maps to one presenter method; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_item_push:
                presenter.onPushSettingsClick();
                break;
            case R.id.settings_item_logout:
                presenter.onLogoutClick();
                break;
            case R.id.settings_item_auth_sign:
                presenter.onAuthSignClick();
                break;
            case R.id.settings_item_my_devices:
                presenter.openMyDevices();
                break;
            default:
                break;
        }
    }
}
