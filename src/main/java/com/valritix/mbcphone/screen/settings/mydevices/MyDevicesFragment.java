/*
 * Screen listing the user's devices, acting as the view half of an MVP pair with
 * MyDevicesPresenterImpl. onCreateView inflates the layout, binds the widgets, and wires up the
 * adapter, swipe-to-refresh and the bind button. User actions (refresh, bind, unbind) go to the
 * presenter, and the presenter drives the screen back through the MyDevicesView methods. Binding
 * and unbinding are handed to ManageDevicesActivity, and its OK result returns through
 * onActivityResult to the presenter's handleBindResult.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import app.util.DialogUtils;
import app.util.ThemeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.ManageDevicesActivity;
import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesResponse;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.DividerDecoration;

import java.util.List;

import mvp.PresenterFactory;
import mvp.PresenterFragment;
import callbacks.ActivityStateHolder;

public class MyDevicesFragment extends PresenterFragment<MyDevicesPresenterImpl, MyDevicesView> implements MyDevicesView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DeviceAdapter.OnUnbindListener {

    public static String TAG = MyDevicesFragment.class.getCanonicalName() + "_TAG";

    /**
     * Set through setPresenter; onRefresh, onClick, onUnbind and onActivityResult all dereference
     * it, so it must be set before any of them runs.
     */
    private MyDevicesPresenter presenter;

    /**
     * Created in onCreateView; clearDevices and showDevices use it, so the presenter may call them
     * only after the view exists.
     */
    private DeviceAdapter adapter;

    public static MyDevicesFragment newInstance() {
        return new MyDevicesFragment();
    }

    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.letter_list)
    RecyclerView recyclerView;

    @BindView(R.id.bind_my_device_btn)
    Button bindDeviceBtn;

    @BindView(R.id.uid_device)
    TextView deviceIdtextView;

    @BindView(R.id.top_bar)
    LinearLayout topBar;

    @BindView(R.id.no_devices_message)
    View noDevicesMessage;

    @Override
    protected void setPresenter(MyDevicesPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the host activity reports lost state, no view is built and null is returned, so the
        // bound fields stay unset. The host must implement ActivityStateHolder, or this cast
        // throws.
        if (((ActivityStateHolder)getActivity()).isStateLost()) return null;

        View rootView = inflater.inflate(R.layout.fragment_mydevices, container, false);

        ButterKnife.bind(this, rootView);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Kept both in the field and in a local for the calls below; the fragment itself is the
        // unbind listener, so row buttons reach presenter.unbindDevice through onUnbind.
        DeviceAdapter adapter = this.adapter = new DeviceAdapter(this);

        recyclerView.setAdapter(adapter);

        int dividerColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.lightGreyBlue);

        DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, dividerColor)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();

        recyclerView.addItemDecoration(decoration);

        bindDeviceBtn.setText(R.string.BindCurrentDevice);
        bindDeviceBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void setBindVisible(boolean visible) {
        // The list's bottom padding follows the button: last_card_bottom_padding while it is shown
        // and 0 while it is hidden. The other three paddings are kept, and without a context only
        // the visibility changes.
        bindDeviceBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        Context ctx = getContext();
        if (ctx != null) {
            int bottomPadding = visible
                    ? ctx.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding)
                    : 0;
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomPadding);
        }
    }

    @Override
    public void showDeviceId(String uid) {
        deviceIdtextView.setText(uid);
    }

    @Override
    public void setNoDevicesVisible(boolean visible) {
        noDevicesMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearDevices() {
        adapter.clearDevices();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The spinner is changed only when its state differs, so repeated calls with the same
        // value do nothing.
        if (refreshing && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        } else if (!refreshing && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe goes to the presenter, which either starts a load or, if one is already running,
        // just keeps the spinner on.
        presenter.refresh();
    }

    @Override
    public void showDevices(List<MyDevicesResponse.Device> devices, String currentImei) {
        adapter.setDevices(devices, currentImei);
    }

    @Override
    public void openMainScreen() {
        // Does nothing once getContext returns null, such as after the fragment has been detached.
        Context ctx = getContext();
        if (ctx != null) {
            Intent intent = new Intent();
            intent.setClass(ctx, MainScreenActivity.class);
            intent.putExtra("NAV_ITEM_ID", R.id.bottom_menu_item_home);
            startActivity(intent);
        }
    }

    @Override
    public void showError(String errorMsg) {
        DialogUtils.showAlertText(getContext(), errorMsg);
    }

    @Override
    public void onUnbind(MyDevicesResponse.Device device) {
        presenter.unbindDevice(device);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_my_device_btn) {
            presenter.bindCurrentDevice();
        }
    }

    /**
     * Request code that links the ManageDevicesActivity launch to its result in onActivityResult.
     */
    public static final int BIND_DEVICE_REQUEST_CODE = 35;

    @Override
    public void openManageDevices(int actionType, String deviceBankRecordId) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ManageDevicesActivity.class);
            intent.putExtra("BindActionType", actionType);
            intent.putExtra("DeviceBankRecordId", deviceBankRecordId);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, BIND_DEVICE_REQUEST_CODE);
        }
    }

    @Override
    protected PresenterFactory<MyDevicesPresenterImpl> createPresenterFactory() {
        // Supplies the factory that builds the presenter through the app component's injection.
        return new MyDevicesPresenterFactory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result under this request code reaches the presenter: other results for it
        // are dropped, and other codes go to the superclass. data is dereferenced, so an OK result
        // must carry an intent.
        if (requestCode == BIND_DEVICE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.handleBindResult(data.getExtras());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
