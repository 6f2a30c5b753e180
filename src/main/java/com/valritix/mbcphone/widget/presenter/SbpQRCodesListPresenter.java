/*
 * Drives a paged list of QR-code petitions filtered by a LevelCriteria. applyFilter stores the
 * criteria and schedules a reload. startLoading derives the layout tag from the criteria
 * fingerprint, and buildPageArgs turns the criteria into request arguments. Each loaded page
 * passes through onPageLoaded, which drops a duplicate head group and shows the status view only
 * when the list is empty. Taps open a petition in a bottom sheet, and the create button starts a
 * new-petition form through the action-flow launcher. Between ON_START and ON_STOP, broadcasts
 * about finished actions or closed forms re-apply the current criteria.
 */
package com.valritix.mbcphone.widget.presenter;

import app.account.AccountUtils;
import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.criteria.LevelCriteria;
import app.model.AmountGroup;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valritix.mbcphone.activities.CreateQRCodePetitionFormActivity;
import com.valritix.mbcphone.adapters.SbpQRCodeAdapter;
import com.valritix.mbcphone.adapters.viewholders.SbpQRCodeViewHolder;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CreateQRCodePetition;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.action.ActionFlowManager;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import java.util.List;

public class SbpQRCodesListPresenter extends BaseFragmentListPresenter implements LifecycleEventObserver {

    /**
     * Null until applyFilter; startLoading, buildPageArgs and onCreateClick all read it.
     */
    private LevelCriteria criteria;
    /**
     * Supplied through setStatusView and shown only while the list is empty.
     */
    private TextView countView;
    private androidx.activity.result.ActivityResultLauncher<android.content.Intent> launcher;

    public SbpQRCodesListPresenter(BaseFragment fragment, ClientProfile customerInfo) {
        super(fragment, customerInfo);
        // The worker id is fixed before any loading starts.
        this.workerId = 159;
        this.initLauncher();
        fragment.getLifecycle().addObserver(this);
    }

    /**
     * Reloads with the unchanged criteria only for scenarios DocumentActions accepts.
     */
    private void onActionResult(ActionScenario scenario) {
        if (DocumentActions.canApplyToScenario(scenario)) {
            this.applyFilter(this.criteria);
        }
    }

    private void onFormClosed() {
        this.applyFilter(this.criteria);
    }

    /**
     * The "no account" id expands to the customer group's RUR ids; any other id becomes a
     * one-element array.
     */
    private int[] resolveAccountIds(int id) {
        return (AccountUtils.isNoAccountId(id)) ?
                this.customerInfo.getGroup(AccountUtils.getCurrentCustomerId()).getIdsForCurrency("RUR") :
                new int[] { id };
    }

    /**
     * Type "01" always requests status 10; otherwise page -1 requests the default trio. Example:
     * ("02", -1) gives {58, 10, 40}, ("02", 40) gives {40}, ("01", 40) gives {10}.
     */
    private int[] resolveStatuses(String typeCode, int pageNo) {
        if ("01".equals(typeCode))
            return new int[] { 10 };
        else
            return (pageNo == -1) ?
                    new int[] { 58, 10, 40 } :
                    new int[] { pageNo };
    }

    private void initLauncher() {
        ActionFlowManager actionFlow = MBSClient.getInstance().getWidgetActions();
        this.launcher = ((Fragment)fragment).registerForActivityResult(actionFlow.getIntentContract(), actionFlow);
    }

    /**
     * Rows that are not petitions ignore taps.
     */
    private void onItemClick(View item,  int position) {
        Object value = this.adapter.getItem(position);
        if (value instanceof CreateQRCodePetition)
            openPetition((CreateQRCodePetition)value);
    }

    /**
     * Does nothing when detached; the new form receives the criteria type code and "NEW".
     */
    private void onCreateClick(View view) {
        AppCompatActivity activity = (AppCompatActivity)(((Fragment)fragment).getActivity());
        if (activity == null)
            return;

        Intent intent = new Intent(activity, CreateQRCodePetitionFormActivity.class);
        intent.putExtra("TYPE", criteria.getTypeCode());
        intent.putExtra("ActionID", "NEW");

        this.launcher.launch(intent);
    }

    /**
     * Opens the petition read-only in a bottom sheet, with IS_QR_CODE_MODE set.
     */
    private void openPetition(CreateQRCodePetition petition) {
        AppCompatActivity activity = (AppCompatActivity)(((Fragment)fragment).getActivity());
        if (activity == null)
            return;

        Bundle args = new Bundle(3);
        args.putString("BankRecordID", petition.getBankRecordId());
        args.putString("DocumentType", petition.getTypeName());
        args.putString("ActionID", "VIEW");
        args.putBoolean("IS_QR_CODE_MODE", true);

        FieldUtils.showFormBottomSheet(activity, args, petition.getTypeName());
    }

    @Override
    protected void startLoading() {
        // The tag must be set before super.startLoading, so each criteria fingerprint loads under
        // its own tag.
        this.layoutTag = "com.valritix.mbcphone.threads.worker.CreateQRCodePetitionListDataWorker." + this.criteria.fingerprint();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle args, Object result) {
        // удаляем дупликат
        PaymentFormatUtils.removeDuplicateHead(this.adapter.getData(), (List)result, AmountGroup.class);
        super.onPageLoaded(args, result);
        // обновляем состояние элементов
        if (this.countView != null) {
            // countView is visible only when adapter getItemCount() is 0.
            boolean hasEntries = ((SbpQRCodeAdapter) this.adapter).getItemCount() > 0;
            this.countView.setVisibility((hasEntries) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();

        this.recyclerView.addOnItemTouchListener(new RecyclerTapListener(this.recyclerView.getContext(), this::onItemClick));

        // Starts at the top of the list.
        this.recyclerView.scrollToPosition(0);
        int color = ThemeUtils.resolveThemeColor(this.recyclerView.getContext(), R.string.key_dividerColor, R.color.separator);
        DividerDecoration decoration = new DividerDecoration.Builder(this.recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, color)
                .setExcludedTypes(
                        SbpQRCodeViewHolder.class
                )
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        this.recyclerView.addItemDecoration(decoration);
        // Keeps the existing top padding and only adds bottom space after the last card.
        this.recyclerView.setPadding(0, this.recyclerView.getPaddingTop(), 0, view.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));

        return view;
    }

    @Override
    protected void createAdapter() {
        this.adapter = new SbpQRCodeAdapter();
    }

    @Override
    public void setStatusView(TextView view) {
        this.countView = view;
    }

    /**
     * Maps criteria getters onto request keys as they stand: getOffset picks the accounts and
     * getLimit serves as the status page number.
     */
    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        this.requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        this.requestArgs.putIntArray("AccountsIds", this.resolveAccountIds(criteria.getOffset()));
        this.requestArgs.putIntArray("Statuses", this.resolveStatuses(criteria.getTypeCode(), criteria.getLimit()));
        this.requestArgs.putString("TSP_ID", criteria.getNumber());
        this.requestArgs.putString("StartDatePeriod", criteria.getAmount());
        this.requestArgs.putString("EndDatePeriod", criteria.getNote());
        this.requestArgs.putString("MinAmount", criteria.getSender());
        this.requestArgs.putString("MaxAmount", criteria.getReceiver());
        this.requestArgs.putString("TYPE_OF_AMOUNT", criteria.getLevel());
        this.requestArgs.putString("STATE", criteria.getStatus());
        this.requestArgs.putString("TYPE", criteria.getTypeCode());
    }

    public void applyFilter(LevelCriteria filter) {
        this.criteria = filter;
        // The reload is scheduled rather than run directly.
        this.scheduleReload();
    }

    /**
     * Null is ignored; otherwise the button always gets the create listener, with no permission
     * check here.
     */
    public void bindCreateButton(TextView button) {
        if (button == null)
            return;
        button.setText(R.string.createQr);
        button.setOnClickListener(this::onCreateClick);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Receivers live only between ON_START and ON_STOP; other events are ignored.
        switch (event) {
            case ON_START: {
                LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(((Fragment)fragment).getActivity());
                broadcast.registerReceiver(this.actionReceiver, new IntentFilter("ActionResult"));
                broadcast.registerReceiver(this.closeReceiver, new IntentFilter("DocumentFormClosed"));
            }
            break;
            case ON_STOP: {
                LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(((Fragment)fragment).getActivity());
                broadcast.unregisterReceiver(this.actionReceiver);
                broadcast.unregisterReceiver(this.closeReceiver);
            }
            break;
        }
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SbpQRCodesListPresenter.this.onActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a successful close reloads the list.
            if (intent.getExtras().getBoolean("IS_OK"))
                SbpQRCodesListPresenter.this.onFormClosed();
        }
    };
}
