/*
 * Shows a sale point's title and detail rows in a bottom sheet and takes part in the app's bus as
 * a DataReceiverHolder. onCreate reads the SalePoint from the "DictionaryItemData" argument.
 * createContentView binds the views and calls bindSalePoint, which sets the title, adds one
 * label/value row per detail and hides the user list and the action rows. Bus delivery is paused
 * in onPause, resumed in onResume and onDismiss, and stopped in onDestroyView. The pending-request
 * map exists only between onActivityCreated and onDestroyView. Rename and edit-users requests are
 * passed on through SalePointListener.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.cache.PendingTaskReceiver;
import app.util.DialogUtils;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.SalePoint;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;

import bus.BusRegistry;
import app.listeners.ConfirmDialogListener;
import app.contract.DataReceiverHolder;

public class SbpSalePointBottomFragment extends BaseBottomSheetFragment implements View.OnClickListener,
        DataReceiverHolder, ConfirmDialogListener {
    public static final String TAG = SbpSalePointBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * Read in onCreate; every binding method dereferences it, so the argument must be present.
     */
    private SalePoint salePoint;
    /**
     * Optional callback; while it is null, clicks and dialog results are dropped.
     */
    private SalePointListener listener;
    /**
     * Pending receivers exposed through getReceivers; null outside the window from
     * onActivityCreated to onDestroyView.
     */
    private ConcurrentHashMap<String, PendingTaskReceiver> requests;

    @BindView(R.id.tsp_name)
    TextView tspName;
    @BindView(R.id.item_action_one)
    View actionRename;
    @BindView(R.id.item_action_two)
    View actionEditUsers;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.details_container)
    ViewGroup detailsContainer;
    @BindView(R.id.label_users)
    View labelUsers;
    @BindView(R.id.users_container)
    ViewGroup usersContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        salePoint = requireArguments().getParcelable("DictionaryItemData");
    }

    /**
     * The listener is a plain field and is not saved with instance state, so after the fragment is
     * recreated it stays null until set again.
     */
    public void setListener(SalePointListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription is stopped and the request map dropped together. getRequests returns
        // null until onActivityCreated creates a new map.
        stopSubscription();
        requests = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeSubscription();
    }

    public void pauseSubscription() {
        BusRegistry.pause(this);
    }

    private void bindSalePoint() {
        // A non-empty custom name wins. For example, custom name "Kiosk 2" with name "Shop" titles
        // the sheet "Kiosk 2", and fillDetails then adds "Shop" as its own row.
        String name = TextUtils.isEmpty(salePoint.getCustomName()) ?
                salePoint.getName() : salePoint.getCustomName();
        tspName.setText(name);
        fillDetails();
        hideUsers();

        // All three action views are hidden here, whether or not a listener is set.
        actionRename.setVisibility(View.GONE);
        actionEditUsers.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    private void hideUsers() {
        labelUsers.setVisibility(View.GONE);
        usersContainer.setVisibility(View.GONE);
    }

    private void showRenameDialog() {
        // Capacity 3 matches the three keys. "ActionID" is read back in onConfirmDialogResult to
        // recognise this dialog's result.
        Bundle bundle = new Bundle(3);
        bundle.putString("ActionID", "RENAME");
        bundle.putString("Title", getString(R.string.enterTspName));
        bundle.putString("Text", salePoint.getCustomName());
        // The dialog reports back to this fragment through ConfirmDialogListener; 64 is passed as
        // the input limit.
        DialogUtils.showInputTextDialogWithLimit(getActivity(), bundle, this, 64);
    }

    private void fillDetails() {
        Context context = getContext();
        // Without an attached context no label strings can be resolved, so no rows are added and
        // the details container stays empty.
        if (context == null) {
            return;
        }

        // Capacity 6 covers the largest case: the optional name row plus five fixed rows.
        List<Pair<String, String>> details = new ArrayList<>(6);
        // The original name is listed separately when a custom name is shown as the title
        if (!TextUtils.isEmpty(salePoint.getCustomName())) {
            details.add(Pair.create(context.getString(R.string.tspName), salePoint.getName()));
        }

        details.add(Pair.create(context.getString(R.string.address), salePoint.getAddress()));
        details.add(Pair.create(context.getString(R.string.contactPhone), PaymentFormatUtils.normalizePhoneIfPlus(salePoint.getPhone())));
        details.add(Pair.create(context.getString(R.string.mccCode), salePoint.getMccCode()));
        details.add(Pair.create(context.getString(R.string.sbpTspId), salePoint.getRegistrationDivisionCode()));

        // A registration date of 0 gives an empty value; any other value is formatted as a date.
        String registrationDate = salePoint.getRegistrationDate() != 0L ?
                DateUtils.formatDateOrPlaceholder(Long.valueOf(salePoint.getRegistrationDate())) : "";
        details.add(Pair.create(context.getString(R.string.registrationDateTspInSbp), registrationDate));
        addDetailRows(detailsContainer, details);
    }

    /**
     * Inflates one label_value_view_layout row per pair and appends the rows in list order. Rows
     * are only added, so a second call on the same container would duplicate them.
     */
    private void addDetailRows(ViewGroup container, List<Pair<String, String>> details) {
        if (details == null || details.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        for (Pair<String, String> detail : details) {
            // attachToRoot is false, so the row takes its layout params from container without
            // being attached yet; addView below attaches it.
            View row = inflater.inflate(R.layout.label_value_view_layout, container, false);
            TextView label = row.findViewById(R.id.label);
            TextView value = row.findViewById(R.id.value);
            label.setText(detail.first);
            value.setText(detail.second);
            container.addView(row);
        }
    }

    @Override
    public DataReceiverHolder getInstance() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before the listener check, so a click always closes it even when
        // nothing is dispatched.
        dismiss();
        // With no listener set, a click does nothing after dismiss().
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.item_action_one:
                showRenameDialog();
                break;
            case R.id.item_action_two:
                listener.onEditUsers(salePoint);
                break;
        }
    }

    @Override
    public void onConfirmDialogResult(Bundle args, boolean isPositive) {
        // The entered text comes back under "Text", the same key showRenameDialog used for the
        // initial value.
        String operationId = args.getString("ActionID");
        String actionTitle = args.getString("Text");

        // Only a confirmed, non-empty result from the RENAME dialog reaches the listener; a cancel
        // or empty input is ignored.
        if (listener != null && isPositive && "RENAME".equals(operationId)
                && !TextUtils.isEmpty(actionTitle)) {
            listener.onRename(salePoint, actionTitle);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Bus delivery is resumed on dismissal as well as in onResume.
        resumeSubscription();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request map lives from here until onDestroyView sets it to null.
        requests = new ConcurrentHashMap<>();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment_sbp_sale_point, container, false);
        ButterKnife.bind(this, view);
        bindSalePoint();
        return view;
    }

    @Override
    public ConcurrentHashMap<String, PendingTaskReceiver> getReceivers() {
        return requests;
    }

    public void resumeSubscription() {
        BusRegistry.resume(this);
    }

    public void stopSubscription() {
        BusRegistry.stop(this);
    }

    public interface SalePointListener {
        void onRename(SalePoint salePoint, String newName);

        void onEditUsers(SalePoint salePoint);
    }
}
