/*
 * Drives a search screen's list. A query stored by setQuery is posted to a Debouncer whose
 * consumer is accept, and accept starts a load only for queries of three or more characters,
 * otherwise emptying the list. Loaded pages go through the base list presenter, and onPageLoaded
 * toggles the empty-state view. Item clicks are dispatched by runtime type to a details screen,
 * bottom sheets or the free-document form launched through an activity-result launcher. While the
 * fragment is started, local broadcasts about finished actions and closed document forms trigger a
 * deferred reload of the same query, as do template creation and data-load callbacks.
 */
package com.valritix.mbcphone.widget.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.account.AccountUtils;
import app.account.DocumentActions;
import app.model.SelectableItem;
import app.operations.DocumentSelectListener;
import app.ui.ContractorGroupActions;
import app.ui.GoodsActionsHandler;
import app.ui.TemplateActionHandler;
import app.ui2.Debouncer;
import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.adapters.SearchDataRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.Goods;
import com.valritix.mbcphone.structures.StatementDoc;
import com.valritix.mbcphone.structures.Template;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.ActionFlowManager;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import app.contract.Callback;
import listeners.DownloadListener;

public class SearchPresenter extends BaseFragmentListPresenter implements DownloadListener, Debouncer.ValueConsumer<String>, LifecycleEventObserver, Callback {
    /**
     * The last query set through setQuery. Each reload posts this value, and openSearchDetails
     * passes it on.
     */
    protected String query = "";

    /**
     * Registered only between ON_START and ON_STOP. The intent must carry extras, since
     * getExtras() is dereferenced directly.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActionScenario as = intent.getExtras().getParcelable("ACTION_SCENARIO");
            handleScenario(as);
        }
    };

    private final BroadcastReceiver documentClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a form closed with IS_OK set to true triggers a reload.
            if (intent.getExtras().getBoolean("IS_OK")) {
                onDocumentClosedOk();
            }
        }
    };

    protected TemplateActionHandler templateHandler;
    protected GoodsActionsHandler goodsHandler;
    protected ContractorGroupActions contractorsHandler;
    /**
     * Created lazily by loadData and then reused. pauseLoading and resumeLoading do nothing before
     * that.
     */
    protected Debouncer<String> loader;
    /**
     * Results of forms launched through this launcher go to the shared ActionFlowManager, not to
     * this presenter.
     */
    private ActivityResultLauncher<Intent> activityLauncher;

    private void handleScenario(ActionScenario scenario) {
        // Scenarios that DocumentActions does not accept are dropped without a reload.
        if (DocumentActions.canApplyToScenario(scenario)) {
            scheduleReload();
        }
    }

    private void onDocumentClosedOk() {
        scheduleReload();
    }

    private void reloadDeferred() {
        loadData();
    }

    private void dismissDialogs() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) ((Fragment) fragment).getActivity());
    }

    public SearchPresenter(BaseFragment searchDataFragment, ClientProfile si) {
        super(searchDataFragment, si);
        workerId = 131;
        templateHandler = new TemplateActionHandler(searchDataFragment, si, this);
        goodsHandler = new GoodsActionsHandler(searchDataFragment, si, this);
        contractorsHandler = new ContractorGroupActions(searchDataFragment, si, this);
        // One Bundle is reused for every load, so keys such as Search keep their last value until
        // overwritten.
        requestArgs = new Bundle();
        // registerForActivityResult must be called before the fragment is created, so this
        // presenter has to be constructed during the fragment's early setup.
        initActivityLauncher();
        // Observing the lifecycle lets onStateChanged register and unregister the broadcast
        // receivers.
        searchDataFragment.getLifecycle().addObserver(this);
    }

    private void initActivityLauncher() {
        ActionFlowManager am = MBSClient.getInstance().getWidgetActions();
        activityLauncher = ((Fragment) fragment).registerForActivityResult(am.getIntentContract(), am);
    }

    @Override
    public View createView() {
        View v = super.createView();
        swipeRefresh.setPadding(0, 0, 0, 0);
        recyclerView.scrollToPosition(0);
        int color = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.separator);
        DividerDecoration itemDecoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, color)
                .setExcludedTypes(SearchDataRVAdapter.viewHolderTypes)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(itemDecoration);

        return v;
    }

    @Override
    protected void createAdapter() {
        adapter = new SearchDataRVAdapter();
        ((SearchDataRVAdapter) adapter).setItemClickListener(this);
    }

    @Override
    public void scheduleReload() {
        // View.post runs the reload later on the UI thread, after the current message has been
        // handled.
        swipeRefresh.post(() -> reloadDeferred());
    }

    @Override
    protected void buildPageArgs() {
        // The same keys are overwritten on each call, so the latest page number and customer id
        // are sent.
        requestArgs.putInt("PageNumber", pageNumber);
        requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
    }

    @Override
    public void accept(String value) {
        // Example: "ab" clears the list and shows the empty state, while "abc" sets Search and
        // starts a load. Null and empty values also clear the list.
        if (!TextUtils.isEmpty(value) && (value.length() >= 3)) {
            requestArgs.putString("Search", value);
            // The tag includes the customer id and the query, so different customers or queries
            // get different tags.
            layoutTag = "com.valritix.mbcphone.threads.worker.SearchDataWorker.." + AccountUtils.getCurrentCustomerId() + "." + value;
            startLoading();
        } else {
            adapter.clear();
            // An empty bundle and a null result make onPageLoaded show the status view, because
            // the adapter was just cleared.
            onPageLoaded(new Bundle(), null);
        }
    }

    public void pauseLoading() {
        if (loader != null)
            loader.cancel();
    }

    public void resumeLoading() {
        if (loader != null)
            loader.repost();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadFailed(String result) {
        this.dismissDialogs();
        if (((Fragment) fragment).getActivity() != null) {
            DialogUtils.showToast(((Fragment) fragment).getActivity(), result);
        }
    }

    public void loadData() {
        // Repeated calls post into the same Debouncer instance.
        loader = (loader == null) ? new Debouncer<>(this) : loader;
        // The refresh indicator is turned on here, before the debounced value reaches accept.
        swipeRefresh.setRefreshing(true);
        loader.post(query);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void onItemClick(int position) {
        // The type checks run in this order and the first match wins; items of any other type are
        // ignored.
        Object object = this.adapter.getItem(position);
        if (object instanceof SelectableItem) {
            // открываем детали
            openSearchDetails((SelectableItem) object);
        } else if (object instanceof BaseDocument) {
            // документ, действие по умолчанию - открыть экран редактирования/просмотра
            openDocument((BaseDocument) object);
        } else if (object instanceof Template) {
            openTemplate((Template) object);
        } else if (object instanceof StatementDoc) {
            openStatement((StatementDoc) object);
        } else if (object instanceof Goods) {
            openGoods((Goods) object);
        } else if (object instanceof ContractorsGroup) {
            // контрагент, действие по умолчанию - открыть экран/фрагмент редактирования/просмотра
            openContractorsGroup((ContractorsGroup) object);
        }
    }

    @Override
    public void onRequestDone(Bundle requestData, Object result) {
        String actionID = requestData.getString("ActionID");
        // Template creation is handled here: on success the dialog closes and the list reloads.
        // Other actions go to the base presenter.
        if ("CREATE_TEMPLATE".equals(actionID)) {
            this.dismissDialogs();
            scheduleReload();
        } else {
            super.onRequestDone(requestData, result);
        }
    }

    @Override
    public void onRequestFailed(Bundle requestData, String error, String status) {
        String actionID = requestData.getString("ActionID");
        // For a failed template creation, the error text is shown as a toast after the dialog
        // closes.
        if ("CREATE_TEMPLATE".equals(actionID)) {
            this.dismissDialogs();
            DialogUtils.showToast(((Fragment) fragment).getActivity(), error);
        } else {
            super.onRequestFailed(requestData, error, status);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        // Other lifecycle events are ignored. Registering in ON_START and unregistering in ON_STOP
        // keeps the receivers bound only while the fragment is started.
        switch (event) {
            case ON_START:
                LocalBroadcastManager receiver = LocalBroadcastManager.getInstance((AppCompatActivity) ((Fragment) fragment).getActivity());
                receiver.registerReceiver(actionReceiver, new IntentFilter("ActionResult"));
                receiver.registerReceiver(documentClosedReceiver, new IntentFilter("DocumentFormClosed"));
                break;
            case ON_STOP:
                LocalBroadcastManager sender = LocalBroadcastManager.getInstance((AppCompatActivity) ((Fragment) fragment).getActivity());
                sender.unregisterReceiver(actionReceiver);
                sender.unregisterReceiver(documentClosedReceiver);
                break;
        }
    }

    /**
     * Открытие деталей.
     */
    private void openSearchDetails(SelectableItem info) {
        Activity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
        Intent intent = new Intent(activity, BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.SEARCH_DETAILS);
        // The details screen receives the current query and the selected item's name as its data
        // type.
        intent.putExtra("Search", query);
        intent.putExtra("SEARCH_DATA_TYPE", info.getName());
        activity.startActivity(intent);
    }

    private void openDocument(BaseDocument doc) {
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
        Keyboard.clearFocusAndHideKeyboard(activity);
        String type = doc.getTypeName();
        Bundle arguments = new Bundle();
        arguments.putString("BankRecordID", doc.getBankRecordId());
        arguments.putString("ActionID", "VIEW");
        // doc.getTypeName() must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (type) {
            case "FreeDocFromBank":
            case "FreeDocToBank":
                arguments.putString("FreeDocType", type);
                Intent intent = new Intent(activity, FreeDocumentFormActivity.class);
                intent.putExtras(arguments);
                // Free documents open as a separate activity through the registered launcher.
                // Every other type is shown as a form bottom sheet with DocumentType set.
                activityLauncher.launch(intent);
                break;
            default:
                arguments.putString("DocumentType", type);
                FieldUtils.showFormBottomSheet(activity, arguments, type);
        }
    }

    private void openTemplate(Template template) {
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
        Keyboard.clearFocusAndHideKeyboard(activity);
        FieldUtils.showTemplateSheet(activity, template, templateHandler);
    }

    private void openGoods(Goods goods) {
        FieldUtils.showGoodsSheet((AppCompatActivity) ((Fragment) fragment).getActivity(), goods, goodsHandler);
    }

    private void openContractorsGroup(ContractorsGroup group) {
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
        FieldUtils.showContractorsSheet(activity, group, contractorsHandler);
    }

    private void openStatement(StatementDoc doc) {
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
        Keyboard.clearFocusAndHideKeyboard(activity);
        // The statement's document number is the account lookup key for the current customer; if
        // no account matches, nothing opens.
        String accountID = doc.getDocumentNumber();
        BaseStructure account = customerInfo.findAccountOf(accountID, AccountUtils.getCurrentCustomerId());
        if (account != null) {
            int accountId = account.getId();
            FieldUtils.showStatementDocSheet(activity, doc, accountId, new DocumentSelectListener((BaseFragment) fragment));
        }
    }

    @Override
    public int indexOf(Object item) {
        List<Object> data = ((SearchDataRVAdapter) adapter).getData();
        // Returns -1 when the adapter has no data list yet, matching the not-found value of
        // List.indexOf.
        if (data == null)
            return -1;
        return data.indexOf(item);
    }

    @Override
    public void onDataLoaded(Bundle requestData) {
        // Closes any confirmation dialog and reloads the current query.
        this.dismissDialogs();
        scheduleReload();
    }

    @Override
    public void onPageLoaded(Bundle requestData, Object result) {
        super.onPageLoaded(requestData, result);
        // Example: a null result with an empty adapter gives hasData false, so the status view
        // appears. A non-empty adapter keeps the view hidden even when the new page is empty. A
        // non-null result must be a List.
        boolean hasData = ((result != null) && (((List) result).size() > 0)) || (recyclerView.getAdapter().getItemCount() > 0);
        if (statusView != null) {
            statusView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }
}
