/*
 * Drives a card list of documents for one ScopeCriteria. load stores the filter, rebuilds the card
 * slots (an optional Categories card, then always an Items card), creates one worker per card from
 * the filter and reloads them all. Worker results come back through onRequestDone, which trims a
 * repeated head group on the last card and toggles the empty view. Taps open a document in a
 * bottom sheet, and the create button starts a new document, through a type chooser when the
 * filter lists several types. Broadcasts received between ON_START and ON_STOP reload the list
 * after actions or closed forms.
 */
package com.valritix.mbcphone.widget.presenter;

import app.criteria.ScopeCriteria;
import app.model.AmountGroup;
import app.account.AccountUtils;
import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valritix.mbcphone.adapters.TransferListAdapter;
import com.valritix.mbcphone.adapters.viewholders.CurTransferViewHolder;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.action.ActionFlowManager;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import requests.RequestViewHolder;

import java.util.ArrayList;
import java.util.List;

import pair.NameValuePair;

public class MyDocsListPresenter extends BaseCardListPresenter implements LifecycleEventObserver {

    /**
     * Handed to the adapter as its listener in createAdapter; this class never calls it.
     */
    private final GroupedListPresenter.ItemSelectListener itemDecorator;
    /**
     * Shared with the adapter as its data: each name is a card tag and each value is that card's
     * data, which reloadAllWorkers resets to null.
     */
    private final List<NameValuePair<String, Object>> cardItems;
    /**
     * Null until load runs, so reload, onAddClick, buildWorkerTag and buildCardArguments all need
     * a prior load call.
     */
    private ScopeCriteria filter;
    /**
     * Shown only after the last card's worker finishes with nothing to display.
     */
    private TextView emptyView;
    /**
     * Registered from the constructor because AndroidX only accepts result registrations before
     * the fragment is started.
     */
    private ActivityResultLauncher<Intent> actionLauncher;

    /**
     * Handles "ActionResult" broadcasts by passing their ACTION_SCENARIO extra on for a possible
     * reload.
     */
    private final BroadcastReceiver scenarioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onScenarioResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    /**
     * Reloads only when the closed form reports IS_OK; a cancelled form leaves the list as it is.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getBoolean("IS_OK")) {
                reload();
            }
        }
    };

    /**
     * The inherited workers list is created here, and observing the lifecycle is what ties the
     * broadcast receivers to ON_START and ON_STOP.
     */
    public MyDocsListPresenter(BaseFragment fragment, ClientProfile profile,
                               GroupedListPresenter.ItemSelectListener itemDecorator) {
        super(fragment, profile);
        this.itemDecorator = itemDecorator;
        cardItems = new ArrayList<>();
        workers = new ArrayList<>();
        initActionLauncher();
        fragment.getLifecycle().addObserver(this);
    }

    /**
     * Repeats the last load with the same filter, rebuilding cards and workers.
     */
    private void reload() {
        load(filter);
    }

    /**
     * The activity class comes from DocumentActions for the given type, and its result goes to the
     * ActionFlowManager through actionLauncher.
     */
    private void openNewDocument(String type) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), DocumentActions.getActivityClass(type));
        intent.putExtra("ActionID", "NEW");
        intent.putExtra("DocumentType", type);
        actionLauncher.launch(intent);
    }

    /**
     * A filter code narrows the types to that one code, so code "X" gives DocumentTypes ["X"],
     * while a null code passes all values, such as ["A", "B"]. CardPosition lets onRequestDone
     * tell which card a result belongs to.
     */
    private Bundle buildCardArguments(int index) {
        String code = cardItems.get(index).name;
        String[] typeFilter;
        if (filter.getCode() == null) {
            typeFilter = filter.getValues();
        } else {
            typeFilter = new String[]{filter.getCode()};
        }
        Bundle extras = new Bundle();
        extras.putInt("CardPosition", index);
        extras.putString("CustomerBankRecordId", filter.getOwner());
        extras.putStringArray("DocumentTypes", typeFilter);
        if ("Categories".equals(code)) {
            extras.putString("PAGE_NAME", "MyDocsList");
        } else if ("Items".equals(code)) {
            // A scope of "ALL" leaves CategoryName out, so the worker applies no category.
            if (!"ALL".equals(filter.getScope())) {
                extras.putString("CategoryName", filter.getScope());
            }
            // The region and category fields of the filter carry the start and end of the date
            // period here.
            extras.putString("StartDatePeriod", filter.getRegion());
            extras.putString("EndDatePeriod", filter.getCategory());
        }
        return extras;
    }

    /**
     * The Items card is always last, which reloadAllWorkers and onRequestDone rely on: an
     * unrestricted filter gives Categories at 0 and Items at 1, otherwise Items alone sits at 0.
     */
    private void buildCards() {
        cardItems.clear();
        if (filter.isUnrestricted()) {
            cardItems.add(NameValuePair.of("Categories", null));
        }
        cardItems.add(NameValuePair.of("Items", null));
    }

    /**
     * Workers are added in card order, so a worker's index equals the CardPosition in its
     * arguments.
     */
    private void buildWorkers() {
        workers.clear();

        CardWorker w = null;
        for (int index = 0; index < cardItems.size(); index++) {
            String tag = cardItems.get(index).name;
            if ("Categories".equals(tag)) {
                String name = "com.valritix.mbcphone.threads.worker.DocumentStatusesCountsDataWorker.";
                int id = 59;
                w = new CardWorker(name, id, buildCardArguments(index));
            } else if ("Items".equals(tag)) {
                String name = "com.valritix.mbcphone.threads.worker.MyDocsListDataWorker.";
                int id = 33;
                w = new CardWorker(name, id, buildCardArguments(index));
            }
            if (w != null) {
                workers.add(w);
            }
        }
    }

    private void initActionLauncher() {
        ActionFlowManager flowManager = MBSClient.getInstance().getWidgetActions();
        actionLauncher = fragment.registerForActivityResult(flowManager.getIntentContract(), flowManager);
    }

    /**
     * Rows that are not documents, such as group or category rows, ignore taps.
     */
    private void onCardClick(View view, int index) {
        Object item = adapter.getItem(index);
        if (item instanceof BaseDocument) {
            openDocument((BaseDocument) item);
        }
    }

    /**
     * A filter with several types opens the chooser; with one type, the new document opens for it
     * at once.
     */
    private void onAddClick(View button) {
        if (fragment.getActivity() == null) {
            return;
        }

        if (filter.getValues().length > 1) {
            showTypeChooser();
        } else {
            openNewDocument(filter.getValues()[0]);
        }
    }

    private void onTypeSelected(DocumentTypeItem item) {
        createDocument(item);
    }

    private void openDocument(BaseDocument item) {
        if (fragment.getActivity() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("ActionID", "VIEW");
        args.putString("BankRecordID", item.getBankRecordId());
        FieldUtils.showFormBottomSheet((AppCompatActivity) fragment.getActivity(),
                args, item.getTypeName());
    }

    /**
     * Only the value "CancellationRequest" is turned into a choice; any other type in the filter
     * is skipped. The dialog callback routes the pick back through selectItem.
     */
    private void showTypeChooser() {
        if (fragment.getActivity() == null) {
            return;
        }
        List<DocumentTypeItem> types = new ArrayList<>();
        for (String type : filter.getValues()) {
            String name = PaymentFormatUtils.getDocumentTypeName(fragment.getActivity(), type);
            if ("CancellationRequest".equals(type)) {
                types.add(new DocumentTypeItem(name, type));
            }
        }

        ActionsDialog<DocumentTypeItem> dialog =
                new ActionsDialog<>(fragment.getActivity(), types);
        dialog.setListener(new DocsListDialogCallback(this));
        dialog.show();
    }

    /**
     * Static entry used by DocsListDialogCallback to reach the private onTypeSelected.
     */
    public static void selectItem(MyDocsListPresenter presenter, DocumentTypeItem item) {
        presenter.onTypeSelected(item);
    }

    /**
     * Scenarios that DocumentActions does not accept leave the list untouched.
     */
    private void onScenarioResult(ActionScenario scenario) {
        if (DocumentActions.canApplyToScenario(scenario)) {
            load(filter);
        }
    }

    @Override
    protected void createAdapter() {
        // The adapter works on cardItems itself, so changes made to that list show after a notify.
        adapter = new TransferListAdapter();
        adapter.setData(cardItems);
        ((TransferListAdapter) adapter).setListener(itemDecorator);
    }

    @Override
    protected String buildWorkerTag() {
        // Adding the filter fingerprint gives each filter its own tag, so results for one filter
        // are kept apart from another's.
        return "com.valritix.mbcphone.threads.worker.MyDocsListDataWorker." + filter.fingerprint();
    }

    @Override
    protected synchronized void reloadAllWorkers() {
        // Сбрасываем данные последней карточки перед перезагрузкой
        int lastIndex = cardItems.size() - 1;
        // buildCards always leaves at least the Items card, so lastIndex is never negative once
        // load has run.
        NameValuePair<String, Object> last = cardItems.get(lastIndex);
        cardItems.set(lastIndex, NameValuePair.of(last.name, null));
        adapter.notifyDataSetChanged();
        super.reloadAllWorkers();
    }

    public void createDocument(DocumentTypeItem item) {
        openNewDocument(item.type);
    }

    /**
     * The order matters: the filter must be set before buildCards and buildWorkers read it, and
     * the cards must exist before workers take their positions.
     */
    public void load(ScopeCriteria criteria) {
        filter = criteria;
        buildCards();
        buildWorkers();
        adapter.setData(cardItems);
        reloadAllWorkers();
    }

    public void bindCreateButton(TextView button, boolean disabled) {
        if (button == null) {
            return;
        }

        button.setText(R.string.create);
        // The button is enabled only when the current customer is allowed and the caller did not
        // pass disabled; the click handler is attached only in that case.
        boolean enabled = AccountUtils.isCurrentCustomerAllowed(customerInfo) && !disabled;
        button.setEnabled(enabled);
        if (button.isEnabled()) {
            button.setOnClickListener(this::onAddClick);
        }
    }

    public void setEmptyView(TextView view) {
        emptyView = view;
        if (view != null) {
            // Hidden at first; onRequestDone decides later whether it shows.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        view.setPadding(0, 0, 0, 0);
        int topPadding = view.getResources()
                .getDimensionPixelSize(R.dimen.standard_horizontal_padding);
        int bottomPadding = view.getResources()
                .getDimensionPixelSize(R.dimen.last_card_bottom_padding);
        // Padding moves to the RecyclerView so the list scrolls under its own top and bottom
        // padding.
        recyclerView.setPadding(0, topPadding, 0, bottomPadding);
        Context context = recyclerView.getContext();
        int colorId = ThemeUtils.resolveThemeColor(context, R.string.key_dividerColor, R.color.separator);
        // The listed view holder types are excluded from the divider, and the last row still gets
        // one.
        DividerDecoration divider = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, colorId)
                .setExcludedTypes(RequestViewHolder.class,
                        TransferListAdapter.CategoriesViewHolder.class,
                        CurTransferViewHolder.class)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(divider);
        // Taps are routed by position to onCardClick.
        RecyclerTapListener listener = new RecyclerTapListener(view.getContext(),
                this::onCardClick);
        recyclerView.addOnItemTouchListener(listener);
        return view;
    }

    @Override
    public void onRequestDone(Bundle args, Object result) {
        // A missing CardPosition counts as card 0. With Categories and Items there are two
        // workers, so only index 1 reaches both branches.
        int cardIndex = args.getInt("CardPosition", 0);
        if (cardIndex == workers.size() - 1) {
            int pos = cardIndex;
            NameValuePair<String, Object> card = adapter.getData().get(pos);
            List<Object> list = (List<Object>) card.value;
            // Drops the head of the new result that repeats an AmountGroup already in the card's
            // list, before the base class merges the result.
            PaymentFormatUtils.removeDuplicateHead(list, (List<Object>) result, AmountGroup.class);
        }

        super.onRequestDone(args, result);

        if (cardIndex == workers.size() - 1) {
            // The empty view shows only on the first page when the adapter has no rows; any later
            // page or any row hides it.
            boolean visible = pageNumber > 0 || adapter.getItemCount() > 0;
            if (emptyView != null) {
                emptyView.setVisibility(!visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Registering on ON_START and unregistering on ON_STOP keeps each receiver registered once
        // while visible, so no broadcast reloads twice.
        switch (event) {
            case ON_START:
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(fragment.getActivity());
                IntentFilter actionResultFilter = new IntentFilter("ActionResult");
                manager.registerReceiver(scenarioReceiver, actionResultFilter);

                IntentFilter formClosedFilter = new IntentFilter("DocumentFormClosed");
                manager.registerReceiver(closeReceiver, formClosedFilter);
                break;
            case ON_STOP:
                manager = LocalBroadcastManager.getInstance(fragment.getActivity());
                manager.unregisterReceiver(scenarioReceiver);
                manager.unregisterReceiver(closeReceiver);
                break;
        }
    }

    /**
     * Pairs a title for the chooser with the document type code; toString gives the title.
     */
    static class DocumentTypeItem {

        private final String title;
        private final String type;

        DocumentTypeItem(String title, String type) {
            this.title = title;
            this.type = type;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
