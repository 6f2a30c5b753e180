/*
 * Shows a list of free-form documents of the type the DocumentCriteria names, and opens them in
 * FreeDocumentFormActivity through an activity-result launcher. For incoming bank messages,
 * startLoading may first run an obligatory-to-read check worker (type 75). onRequestDone and
 * onRequestFailed then decide whether to open the main screen or go on to load the list. Opening
 * an unread bank message marks it read in the list at once. A "DocumentFormClosed" broadcast can
 * undo that mark or trigger a reload, and "ActionResult" broadcasts reload when they match the
 * filter's document type.
 */
package com.valritix.mbcphone.widget.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.AccountUtils;
import app.account.DocumentActions;
import app.criteria.DocumentCriteria;
import app.ui2.RecyclerTapListener;

import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.adapters.FreeDocumentsRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FreeDocumentFromBank;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.action.ActionFlowManager;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

public class FreeDocumentsListPresenter extends BaseFragmentListPresenter implements LifecycleEventObserver {
    private DocumentCriteria filter;
    /**
     * Created in the constructor because AndroidX requires registerForActivityResult to be called
     * before the fragment is created. Every form launch goes through this launcher.
     */
    private ActivityResultLauncher<Intent> documentFormLauncher;

    private final BroadcastReceiver scenarioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleScenario(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };
    /**
     * Receives the extras of a closed document form and passes them to handleResult.
     */
    private final BroadcastReceiver formClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleResult(intent.getExtras());
        }
    };

    public FreeDocumentsListPresenter(@NonNull BaseFragment fragment, @NonNull ClientProfile customerInfo) {
        super(fragment, customerInfo);
        this.workerId = 91;
        // Registers the launcher before adding the lifecycle observer, so the launcher exists
        // before any lifecycle callback or tap can use it.
        registerLauncher();
        fragment.getLifecycle().addObserver(this);
    }

    private void handleScenario(@NonNull ActionScenario scenario) {
        // Reloads only for scenarios about the same document type as the current filter that
        // DocumentActions accepts.
        boolean applicable = scenario.getDocumentType().equals(filter.getDocType())
                && DocumentActions.canApplyToScenario(scenario);
        if (applicable) {
            scheduleReload();
        }
    }

    private void handleResult(@NonNull Bundle data) {
        // In obligatory-only mode, any form close reloads the list. This lets onPageLoaded see
        // when no required messages remain.
        if (filter.isActive()) {
            scheduleReload();
            return;
        }
        ActionScenario scenario = data.getParcelable("ACTION_SCENARIO");
        if (scenario != null) {
            handleScenario(scenario);
            return;
        }
        // The keys read here match the extras openDocument puts on the form intent for an unread
        // bank message. Missing keys fall back to position -1 and "was read" true, and either
        // default leaves the row alone.
        String docType = data.getString("FreeDocType");
        boolean loadingError = data.getBoolean("IS_DATA_LOADING_ERROR");
        int position = data.getInt("Position", -1);
        boolean wasRead = data.getBoolean("DOCUMENT_WAS_READ", true);
        // Reverts the optimistic read mark. Example: a message at position 4 was opened and marked
        // read, then the form reported a loading error with DOCUMENT_WAS_READ false. markRead(4,
        // false) sets it back to unread.
        if ("FreeDocFromBank".equals(docType) && loadingError && !wasRead) {
            markRead(position, wasRead);
        }
    }

    private void openMainScreen() {
        Context context = ((Fragment) fragment).getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, MainScreenActivity.class);
        // Asks the main screen to select the home item of its bottom menu.
        intent.putExtra("NAV_ITEM_ID", R.id.bottom_menu_item_home);
        context.startActivity(intent);
    }

    private void registerLauncher() {
        ActionFlowManager manager = MBSClient.getInstance().getWidgetActions();
        documentFormLauncher = ((Fragment) fragment).registerForActivityResult(manager.getIntentContract(), manager);
    }

    private void onItemClick(@NonNull View view, int position) {
        if (((Fragment) fragment).getActivity() == null) {
            return;
        }
        openDocument(((FreeDocumentsRVAdapter) adapter).getItem(position), position);
    }

    private void openNewDocument(@NonNull View view) {
        if (((Fragment) fragment).getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(view.getContext(), FreeDocumentFormActivity.class);
        // A new document is always created as "FreeDocToBank" in "NEW" mode, whatever type the
        // list shows.
        intent.putExtra("FreeDocType", "FreeDocToBank");
        intent.putExtra("ActionID", "NEW");
        documentFormLauncher.launch(intent);
    }

    private void openDocument(@NonNull BaseDocument document, int position) {
        Intent intent = new Intent(((Fragment) fragment).getActivity(), FreeDocumentFormActivity.class);
        // Only an unread bank message is marked read before the form opens. The position and the
        // false read flag travel with the intent so handleResult can undo the mark.
        if ("FreeDocFromBank".equals(document.getTypeName())) {
            if (!((FreeDocumentFromBank) document).isRead()) {
                markRead(position, true);
                intent.putExtra("Position", position);
                intent.putExtra("DOCUMENT_WAS_READ", false);
            }
        }
        // The form type comes from the filter, not from the tapped document.
        intent.putExtra("FreeDocType", filter.getDocType());
        intent.putExtra("ActionID", "VIEW");
        intent.putExtra("BankRecordID", document.getBankRecordId());
        documentFormLauncher.launch(intent);
    }

    private void markRead(int position, boolean wasRead) {
        // -1 is the "no position" default from handleResult and means there is no row to update.
        if (position == -1) {
            return;
        }
        FreeDocumentsRVAdapter freeDocumentsRVAdapter = (FreeDocumentsRVAdapter) adapter;
        BaseDocument document = freeDocumentsRVAdapter.getItem(position);
        if ("FreeDocFromBank".equals(document.getTypeName())) {
            // Stores "1" for read and "0" for unread, then redraws only the changed row.
            document.setFieldValue("WasRead", wasRead ? "1" : "0");
            freeDocumentsRVAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void startLoading() {
        this.layoutTag = "com.valritix.mbcphone.threads.worker.FreeDocumentsListDataWorker." + filter.fingerprint();
        ListState loadState = getLoadState();
        // Skips only when the list worker with this exact tag is already loading. The check worker
        // tags swipeRefresh differently, so it does not match here.
        if (loadState == ListState.LOADING && layoutTag.equals(swipeRefresh.getTag())) {
            return;
        }
        // The read check runs only when the card does not skip it, the filter is not already
        // obligatory-only, and the list shows incoming bank messages.
        boolean obligatoryToRead = !customerInfo.getCard().isReadCheckSkipped()
                && !filter.isActive()
                && filter.isIncoming()
                && "FreeDocFromBank".equals(filter.getDocType());
        if (obligatoryToRead) {
            // Bank messages that must be read are checked before the list itself is loaded
            Bundle args = new Bundle(2);
            args.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
            String[] docTypes = {"FreeDocFromBank"};
            args.putStringArray("DocumentTypes", docTypes);
            String freeDocsWorkerTag = "com.valritix.mbcphone.threads.worker.ObligatoryToReadDataWorker";
            // Tags the refresh view with the check worker and this presenter and shows the
            // spinner. The result then arrives in onRequestDone with WORKER_DATA_TYPE 75.
            swipeRefresh.setTag(freeDocsWorkerTag + ".");
            swipeRefresh.setTag(R.id.PresenterObjectTag, this);
            swipeRefresh.setRefreshing(true);
            setLoadState(ListState.LOADING);
            MBSClient client = MBSClient.getInstance();
            client.getForegroundState().startWorker(fragment, freeDocsWorkerTag + ".", customerInfo, 75, args);
        } else {
            super.startLoading();
        }
    }

    @Override
    public void onPageLoaded(Bundle requestArgs, Object data) {
        super.onPageLoaded(requestArgs, data);
        int size = ((FreeDocumentsRVAdapter) adapter).getItemCount();
        boolean hasItems = size > 0;
        // In obligatory-only mode, an empty result means nothing is left that must be read. The
        // session flag is cleared to "0" and the main screen opens instead of the empty list. With
        // three items left, the status view is hidden instead.
        boolean noNeedToRead = filter.isActive() && !hasItems;
        if (noNeedToRead) {
            customerInfo.getSession().getParameters().put("NeedToReadMessagesFromBank", "0");
            openMainScreen();
        } else {
            if (statusView != null) {
                statusView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        recyclerView.addOnItemTouchListener(
                new RecyclerTapListener(view.getContext(), FreeDocumentsListPresenter.this::onItemClick));
        // Keeps the inherited top padding and replaces only the side and bottom padding.
        int paddingTop = recyclerView.getPaddingTop();
        int paddingBottom = view.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding);
        recyclerView.setPadding(0, paddingTop, 0, paddingBottom);
        DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(decoration);
        return view;
    }

    @Override
    protected void createAdapter() {
        adapter = new FreeDocumentsRVAdapter();
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        String startDate;
        String endDate;
        // The period bounds come from different criteria getters by document type. Bank messages
        // use getCounterparty and getAccount. Other types use getReason and getRemark for the
        // "DRAFTS" direction, and getOwner and getRecipient otherwise.
        if ("FreeDocFromBank".equals(filter.getDocType())) {
            startDate = filter.getCounterparty();
            endDate = filter.getAccount();
        } else {
            boolean drafts = "DRAFTS".equals(filter.getDirection());
            startDate = drafts ? filter.getReason() : filter.getOwner();
            endDate = drafts ? filter.getRemark() : filter.getRecipient();
        }
        String obligatoryOnly = filter.isActive() ? "1" : "0";
        // Sends "0", the value markRead stores for unread, in obligatory-only mode or when the
        // level is "1"; otherwise it sends an empty string.
        String wasRead = (filter.isActive() || filter.getLevel().equals("1")) ? "0" : "";
        requestArgs.putString("ObligatoryOnly", obligatoryOnly);
        requestArgs.putString("WasRead", wasRead);
        requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        requestArgs.putString("DocumentType", filter.getDocType());
        requestArgs.putString("CategoryName", filter.getDirection());
        requestArgs.putString("StartDatePeriod", startDate);
        requestArgs.putString("EndDatePeriod", endDate);
    }

    public void applyFilter(@NonNull DocumentCriteria filter) {
        this.filter = filter;
        scheduleReload();
    }

    public void bindNewButton(@Nullable TextView button, @NonNull DocumentCriteria filter) {
        // Stores the filter even when there is no button, so a later load uses these criteria.
        this.filter = filter;
        if (button == null) {
            return;
        }
        button.setText(R.string.new_free_document_button);
        // The button shows only outside obligatory-only mode, for documents addressed to the bank,
        // and for a customer AccountUtils allows. The click listener is attached only when the
        // button is visible.
        boolean visible = !filter.isActive() && filter.isForBank()
                && AccountUtils.isCurrentCustomerAllowed(customerInfo);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            button.setOnClickListener(this::openNewDocument);
        }
    }

    @Override
    public void onRequestDone(@NonNull Bundle requestArgs, Object data) {
        // Results without WORKER_DATA_TYPE count as this presenter's own list worker and go to the
        // inherited handling.
        int type = requestArgs.getInt("WORKER_DATA_TYPE", workerId);
        if (type == 75) {
            // If the check left the flag at "1", messages still have to be read, so the main
            // screen opens. Otherwise, the list tag is set and the inherited loader is called
            // directly, skipping this class's startLoading so the check does not run again.
            if ("1".equals(customerInfo.getSession().getParameters().get("NeedToReadMessagesFromBank"))) {
                openMainScreen();
            } else {
                this.layoutTag = "com.valritix.mbcphone.threads.worker.FreeDocumentsListDataWorker." + filter.fingerprint();
                super.startLoading();
            }
        } else {
            super.onRequestDone(requestArgs, data);
        }
    }

    @Override
    public void onRequestFailed(@NonNull Bundle requestArgs, @Nullable String errorCode,
                                @Nullable String errorMessage) {
        super.onRequestFailed(requestArgs, errorCode, errorMessage);
        int type = requestArgs.getInt("WORKER_DATA_TYPE", workerId);
        // A failed read check does not block the list: the inherited loader still runs. layoutTag
        // already holds the list tag set at the start of startLoading.
        if (type == 75) {
            super.startLoading();
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                // Both receivers are registered on start and both are removed on stop, keeping the
                // registrations paired.
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(((Fragment) fragment).getActivity());
                broadcastManager.registerReceiver(scenarioReceiver, new IntentFilter("ActionResult"));
                broadcastManager.registerReceiver(formClosedReceiver, new IntentFilter("DocumentFormClosed"));
                break;
            case ON_STOP:
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(((Fragment) fragment).getActivity());
                manager.unregisterReceiver(scenarioReceiver);
                manager.unregisterReceiver(formClosedReceiver);
                break;
            default:
                break;
        }
    }
}
