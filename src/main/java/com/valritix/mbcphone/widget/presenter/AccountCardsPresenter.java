/*
 * Builds the card list for an account page and pairs each card with a CardWorker that describes
 * the background request feeding it. The possible cards are search, accounts, seizures, payments
 * and banners, followed by a documents-type selector and a paged documents list. selectAccount
 * rebuilds the items first and then the workers, so item i and worker i describe the same card and
 * share the "CardPosition" sent with its request. Picking another account, changing the documents
 * filter or dismissing a card reconfigures the workers, resets paging and reloads. Results are
 * matched to their card again by type, because a dismissal can shift positions while a request is
 * still running.
 */
package com.valritix.mbcphone.widget.presenter;

import app.account.AccountUtils;
import app.account.PaymentFormatUtils;
import app.model.AmountGroup;
import app.request.StatementLoadTask;
import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.valritix.mbcphone.adapters.MainPageRVAdapter;
import com.valritix.mbcphone.application.BannerState;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.view.DividerDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import pair.NameValuePair;
import app.core.FilterListener;

public class AccountCardsPresenter extends BaseCardListPresenter implements FilterListener, MainPageRVAdapter.OnPositionClickListener {

    /**
     * Cleared when the user picks another account and set back to true once a refresh finishes;
     * while it is false, the accounts callback reports itself detached and ignores scrollTo.
     */
    private boolean firstLoad = true;

    /**
     * Created only when the page shows more than one account; otherwise it stays null and is
     * passed to the adapter as null.
     */
    private AccountListPresenter.ListStateCallback accountsListener;
    private AccountSelectListener listener;

    private ViewGroup dataLayout;

    /**
     * The current documents filter; rebuildItems sets it back to "documentsTypeOperationsAll" when
     * it is null, or when it is payments and the account is not in roubles.
     */
    private String documentsType = "documentsTypeOperationsAll";

    /**
     * Cards as (type, data) pairs in display order; the adapter is given this same list through
     * setData.
     */
    private List<NameValuePair<String, Object>> items;
    private final Comparator<NameValuePair<String, Object>> itemOrder;

    /**
     * Either one account id, or a value that AccountUtils.isNoAccountId accepts, in which case
     * every account of the current customer in the master currency is used.
     */
    private int accountIndex;
    private boolean singleAccount;
    private boolean searchEnabled;

    /**
     * Items and workers stay empty until selectAccount runs, and nothing is shown until
     * showContent adds the view.
     */
    public AccountCardsPresenter(BaseFragment fragment, ClientProfile info, boolean singleAccount, boolean searchEnabled) {
        super(fragment, info);
        this.singleAccount = singleAccount;
        this.searchEnabled = searchEnabled;
        // The fragment's root view must already contain data_layout, because showContent adds the
        // list into it.
        dataLayout = fragment.getRootView().findViewById(R.id.data_layout);
        items = new ArrayList<>();
        workers = new ArrayList<>();
        itemOrder = new ItemOrder();
        //createlistener
        initAccountListener();
    }

    private void addItem(String type, Object data) {
        items.add(NameValuePair.create(type, data));
    }

    /**
     * With a real id this returns a single-element array (index 5 gives [5]); otherwise it returns
     * the current group's ids for the master currency ISO code.
     */
    private int[] getAccountIds() {
        if (AccountUtils.isNoAccountId(accountIndex)) {
            return customerInfo.getGroup(AccountUtils.getCurrentCustomerId()).getIdsForCurrency(AccountUtils.getCurrentMasterAccountISOCode());
        } else {
            return new int[]{accountIndex};
        }
    }

    /**
     * The ids and the card position go into every bundle. "GROUPED_BY_DAYS" is written only for
     * the documents card, and findCardPosition relies on it to tell documents requests from
     * payments requests.
     */
    private Bundle buildWorkerArgs(int pos, int[] ids) {
        Bundle args = new Bundle();
        args.putIntArray("AccountsIds", ids);
        args.putInt("CardPosition", pos);
        switch (items.get(pos).first) {
            case "DocumentsList": {
                args.putBoolean("GROUPED_BY_DAYS", true);
                if ("documentsTypePayments".equals(documentsType)) {
                    args.putString("CategoryName", "COMPLETE");
                }
                break;
            }
            case "Payments": {
                // Rouble accounts request "PaymentOrder" documents and all other accounts request
                // "CurTransfer".
                boolean rubCurrency = AccountUtils.isRubCurrency(accountIndex, customerInfo);
                args.putStringArray("DocumentTypes", new String[]{rubCurrency ? "PaymentOrder" : "CurTransfer"});
                args.putString("PAGE_NAME", "MainPage");
                args.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
                break;
            }
        }
        return args;
    }

    /**
     * The optional cards are sorted by ItemOrder before the selector and the documents list are
     * appended. Those two therefore end up last whatever their priority, and the documents list
     * takes the final slot.
     */
    private void rebuildItems() {
        items.clear();
        if (searchEnabled) {
            addItem("Search", null);
        }
        if (!singleAccount) {
            addItem("Accounts", customerInfo.getGroup(AccountUtils.getCurrentCustomerId()));
        }
        // The seizures card needs both the reminder manager still showing the block for these ids
        // and an account with a seizure; its data starts as false.
        boolean seizuredFlag = MBSClient.getInstance().getReminderManager().isSeizuresBlockVisible(getAccountIds());
        if (seizuredFlag && AccountUtils.hasAccountWithSeizure(accountIndex, customerInfo)) {
            addItem("Seizures", false);
        }

        boolean rubCurrency = AccountUtils.isRubCurrency(accountIndex, customerInfo);
        // A foreign-currency account gets the Payments card only when the current customer has the
        // CUR_TRANSFER feature enabled.
        boolean curTransferAvailable = !rubCurrency && customerInfo.getCustomer(AccountUtils.getCurrentCustomerId()).getServiceSettings().isEnabled(FeatureSettings.Feature.CUR_TRANSFER);
        if (rubCurrency || curTransferAvailable) {
            addItem("Payments", null);
        }

        BannerState bannerState = MBSClient.getInstance().getBannerState();
        if (bannerState.hasDataBanners()) {
            addItem("Banners", bannerState.getData());
        }

        Collections.sort(items, itemOrder);

        if (documentsType == null
                || ("documentsTypePayments".equals(documentsType) && !rubCurrency)) {
            documentsType = "documentsTypeOperationsAll";
        }

        addItem("InnerOnlyItemsSelector", null);
        addItem("DocumentsList", new ArrayList<>());
    }

    /**
     * Gives every item type handled here one worker at the same index. Cards without their own
     * data get a nameless CardWorker, which loadWorker skips and updateRefreshState counts as
     * finished. idKey puts the account set into the worker name; for example, ids {3, 7} give "[3,
     * 7]".
     */
    private void rebuildWorkers() {
        workers.clear();
        int[] accountIds = getAccountIds();
        String idKey = Arrays.toString(accountIds);
        for (int i = 0; i < items.size(); ++i) {
            CardWorker worker = null;
            switch (items.get(i).first) {
                case "DocumentsList": {
                    worker = new CardWorker();
                    // configureStatementWorker uses items.size() - 1 as the card position, which
                    // is the slot rebuildItems gives the documents list.
                    configureStatementWorker(worker);
                    break;
                }
                case "Payments": {
                    String workerName = "com.valritix.mbcphone.threads.worker.DocumentStatusesCountsDataWorker." + idKey;
                    Bundle args = buildWorkerArgs(i, accountIds);
                    int interval = 59;
                    worker = new CardWorker(workerName, interval, args);
                    break;
                }
                case "InnerOnlyItemsSelector":
                case "Seizures":
                case "Search":
                case "Banners":
                case "Accounts": {
                    //просто чтоб были Workers на нецелевые данные
                    worker = new CardWorker();
                    break;
                }
            }
            if (worker != null) {
                workers.add(worker);
            }
        }
    }

    private void refreshItemAt(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Called after each adapter.setData, so that rows are drawn with the current filter and
     * account.
     */
    private void syncAdapter() {
        ((MainPageRVAdapter) adapter).setDocumentType(documentsType);
        ((MainPageRVAdapter) adapter).updateCurrency(accountIndex);
    }

    /**
     * A single-account page gets no callback, since it has no accounts card.
     */
    private void initAccountListener() {
        if (!singleAccount) {
            accountsListener = new AccountListPresenter.ListStateCallback() {
                // Set to false for the length of a scroll transition, so that isAttached and
                // scrollTo ignore calls made during the animation.
                private final AtomicBoolean attached = new AtomicBoolean(true);

                @Override
                public void onItemSelected(String selectedId) {
                    // Selecting the master currency that is already current does nothing.
                    if (!selectedId.equals(AccountUtils.getCurrentMasterAccountISOCode())) {
                        firstLoad = false;
                        AccountUtils.setCurrentMasterAccountISOCode(selectedId);
                        // selectAccount rebuilds items and workers for the new currency before the
                        // adapter is rebound and every worker reloads; the outside listener is
                        // told last.
                        selectAccount(0);
                        adapter.setData(items);
                        syncAdapter();
                        adapter.notifyDataSetChanged();
                        reloadAllWorkers();
                        if (listener != null) {
                            listener.onAccountSelected(selectedId);
                        }
                    }
                }

                @Override
                public boolean isAttached() {
                    return attached.get() && firstLoad;
                }

                @Override
                public void scrollTo(RecyclerView parent, int index, boolean showScrollToView) {
                    // Wraps the next layout change of the list in a 200 ms AutoTransition. When
                    // the transition ends, it scrolls smoothly to index, but only if
                    // showScrollToView was set.
                    if (attached.get() && firstLoad) {
                        //переключение аттачед на время анимации
                        TransitionSet showHideTransition = new AutoTransition()
                                .setDuration(200L)
                                .addListener(new TransitionListenerAdapter() {
                                    @Override
                                    public void onTransitionStart(Transition transition) {
                                        attached.set(false);
                                    }

                                    @Override
                                    public void onTransitionEnd(Transition transition) {
                                        attached.set(true);
                                        if (showScrollToView) {
                                            parent.smoothScrollToPosition(index);
                                        }
                                    }
                                });
                        TransitionManager.beginDelayedTransition(recyclerView, showHideTransition);
                    }
                }
            };
        }
    }

    /**
     * The worker name encodes the filter. Payments use "PaymentsListDataWorker." plus the ids,
     * with interval 77 and PaymentType 0. Every other filter uses "StatementDataWorker." plus the
     * ids and an operation digit: debit 0, credit 1, anything else 2. For example, ids [4] with
     * credit give "…StatementDataWorker.[4]1". A changed name also changes buildWorkerTag, so the
     * new request is not taken for the running one.
     */
    private void configureStatementWorker(CardWorker statementWorker) {
        int[] accountIds = getAccountIds();
        Bundle args = buildWorkerArgs(items.size() - 1, accountIds);
        String workerName;
        int interval;
        if ("documentsTypePayments".equals(documentsType)) {
            workerName = "com.valritix.mbcphone.threads.worker.PaymentsListDataWorker." + Arrays.toString(accountIds);
            interval = 77;
            args.putInt("PaymentType", 0);
        } else {
            int operationType;
            switch (documentsType) {
                case "documentsTypeOperationsDebit": {
                    operationType = 0;
                    break;
                }
                case "documentsTypeOperationsCredit": {
                    operationType = 1;
                    break;
                }
                default: {
                    operationType = 2;
                }
            }
            workerName = "com.valritix.mbcphone.threads.worker.StatementDataWorker." + Arrays.toString(accountIds) + operationType;
            interval = 125;
            args.putString("OperationType", String.valueOf(operationType));
        }
        statementWorker.setWorkerName(workerName);
        statementWorker.setInterval(interval);
        statementWorker.setArgs(args);
    }

    /**
     * Hides the block in the reminder manager for the current ids, so rebuildItems stops adding
     * the seizures card.
     */
    private void updateSeizureState() {
        MBSClient.getInstance().getReminderManager().setSeizuresBlockVisible(false, getAccountIds());
    }

    /**
     * The first call builds the view and adds it to dataLayout. Later calls reset paging and
     * rebind the adapter to the rebuilt items. Both paths post a full reload on the swipe layout.
     */
    public void showContent() {
        if (swipeRefresh == null) {
            dataLayout.addView(createView());
        } else {
            endlessScrollListener.reset();
            pageNumber = 0;
            hasMoreData = false;
            adapter.setLoading(false);
            adapter.setData(items);
            syncAdapter();
            adapter.notifyDataSetChanged();
        }
        scheduleReload();
    }

    public void setListener(AccountSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing the tag makes loadWorker restart workers still marked LOADING for the previous
     * account. The adapter is not notified here; callers rebind it afterwards.
     */
    public void selectAccount(int index) {
        if (recyclerView != null) {
            recyclerView.setTag(null);
        }
        accountIndex = index;
        // Runs before rebuildItems, so it looks for the banners position in the old list.
        hideBanners();
        rebuildItems();
        rebuildWorkers();
    }

    /**
     * Notifies only the first banners card, with a false payload.
     */
    public void hideBanners() {
        for (int i = 0; i < items.size(); i++) {
            if ("Banners".equals(items.get(i).first)) {
                adapter.notifyItemChanged(i, false);
                break;
            }
        }
    }

    /**
     * A Payments card that already holds data is reloaded on its own; banners are notified with a
     * true payload.
     */
    public void showBanners() {
        for (int i = 0; i < items.size(); i++) {
            NameValuePair<String, Object> item = items.get(i);
            if ("Payments".equals(item.first)) {
                if (item.second != null) {
                    //вызов метода руками обновляет только конкретный item
                    loadWorker(i);
                }
            } else if ("Banners".equals(item.first)) {
                adapter.notifyItemChanged(i, true);
            }
        }
    }

    @Override
    public void onDocumentsTypeChanged(String newDocType) {
        // Picking the filter that is already active is ignored, so nothing reloads.
        if (newDocType.equals(documentsType)) {
            return;
        }
        documentsType = newDocType;
        // This takes the last worker as the statement worker, the same slot
        // configureStatementWorker assumes for its card.
        int statementPos = workers.size() - 1;
        CardWorker statementWorker = workers.get(statementPos);
        configureStatementWorker(statementWorker);
        //чтобы обойти проверку в loadWorker
        statementWorker.setState(CardState.READY);

        List<Object> statementList = (List<Object>) items.get(statementPos).second;
        // A null list counts as zero rows, so nothing is reported removed.
        int oldSize = statementList != null ? statementList.size() : 0;
        if (statementList != null) {
            statementList.clear();
        }
        syncAdapter();
        adapter.setLoading(true);
        // Reports oldSize rows removed, starting at the documents card; for example, 20 loaded
        // entries give notifyItemRangeRemoved(last, 20).
        adapter.notifyItemRangeRemoved(items.size() - 1, oldSize);

        endlessScrollListener.reset();
        pageNumber = 0;
        hasMoreData = false;
        // The tag is set from the new worker names before loading, which matches the tag
        // loadWorker builds.
        recyclerView.setTag(buildWorkerTag());
        loadWorker(statementPos);
    }

    /**
     * Dismisses a card; positions outside the list are ignored. Workers are rebuilt so that their
     * indexes follow the shifted items.
     */
    @Override
    public void onPositionClick(int position) {
        if (position >= 0 && position < items.size()) {
            NameValuePair<String, Object> item = items.remove(position);
            if (item != null) {
                // Dismissing the seizures card also records it in the reminder manager, so the
                // card does not come back on the next rebuild.
                if ("Seizures".equals(item.first)) {
                    updateSeizureState();
                }
                rebuildWorkers();
                adapter.setData(items);
                adapter.notifyItemRemoved(position);
            }
        }
    }

    @Override
    protected synchronized void reloadAllWorkers() {
        // Card data is reset before the reload: documents get a new empty list, payments get null,
        // and seizures get false; the list is told at once, since the documents' rows are gone.
        // The seizures refresh is posted, so it runs after the current pass.
        for (int i = 0; i < items.size(); ++i) {
            NameValuePair<String, Object> item = items.get(i);
            switch (item.first) {
                case "DocumentsList": {
                    items.set(i, NameValuePair.create(item.first, new ArrayList<>()));
                    break;
                }
                case "Payments": {
                    items.set(i, NameValuePair.create(item.first, null));
                    break;
                }
                case "Seizures": {
                    items.set(i, NameValuePair.create(item.first, false));
                    // The loop index is copied, because the lambda needs an effectively final
                    // value.
                    int pos = i;
                    recyclerView.post(() -> refreshItemAt(pos));
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The base call resets paging, shows the spinner and starts every worker.
        super.reloadAllWorkers();
    }

    @Override
    public View createView() {
        View rootView = super.createView();
        // A single-account page has no accounts card above the list, so the list gets its own top
        // padding.
        if (singleAccount) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), fragment.getResources().getDimensionPixelSize(R.dimen.account_page_list_top_padding),
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
        int dividerColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(),
                R.string.key_dividerColor,
                R.color.separator);
        // Dividers use the theme colour, with the separator colour as fallback, and are left out
        // for document rows.
        DividerDecoration divider
                = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, dividerColor)
                .setExcludedTypes(MainPageRVAdapter.DocumentViewHolder.class)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(divider);
        return rootView;
    }

    /**
     * A request sent before a card was dismissed carries its old position, so the card is looked
     * up again by type and args gets its current position. Returns -1 when the card is gone.
     */
    private int findCardPosition(Bundle args) {
        // A missing position counts as 0.
        int position = args.getInt("CardPosition", 0);
        // Only documents requests carry "GROUPED_BY_DAYS", so any other request is looked up as
        // Payments. For example, args with position 3 after Search was dismissed find Payments at
        // 2 instead, and 2 is written back.
        String cardType = args.containsKey("GROUPED_BY_DAYS") ? "DocumentsList" : "Payments";
        if (position < 0 || position >= items.size() || !cardType.equals(items.get(position).first)) {
            position = -1;
            for (int i = 0; i < items.size(); i++) {
                if (cardType.equals(items.get(i).first)) {
                    position = i;
                    break;
                }
            }
            args.putInt("CardPosition", position);
        }
        return position;
    }

    /**
     * Failures for a card that no longer exists are dropped, along with the toast and the state
     * update.
     */
    @Override
    public void onRequestFailed(Bundle args, String errorMessage, String requestErrorString) {
        if (findCardPosition(args) >= 0) {
            super.onRequestFailed(args, errorMessage, requestErrorString);
        }
    }

    @Override
    public void onRequestDone(Bundle args, Object data) {
        int position = findCardPosition(args);
        if (position < 0) {
            return;
        }
        if ("DocumentsList".equals(items.get(position).first)) {
            // A statement page is unwrapped to its item list before it is merged.
            if (data instanceof StatementLoadTask.StatementPage) {
                data = ((StatementLoadTask.StatementPage) data).getItems();
            }
            // The previous rows are read from the adapter's data at the same position.
            List<Object> oldStatements = (List<Object>) adapter.getData().get(position).second;
            List<Object> newStatements = (List<Object>) data;
            // PaymentFormatUtils.removeDuplicateHead is given both lists and AmountGroup.class
            // before the null placeholder is checked.
            PaymentFormatUtils.removeDuplicateHead(oldStatements, newStatements, AmountGroup.class);
            if (oldStatements != null) {
                // When nothing was loaded and the page brings nothing, one null entry is added.
                // Otherwise a leading null entry is removed; this also happens for a second empty
                // page.
                if ((newStatements == null || newStatements.isEmpty()) && oldStatements.size() == 0) {
                    oldStatements.add(null);
                } else if (oldStatements.size() >= 1 && oldStatements.get(0) == null) {
                    oldStatements.remove(0);
                }
            }
        }
        MBSClient.getInstance().getPushManager().checkPendingPush();
        super.onRequestDone(args, data);
    }

    @Override
    protected void createAdapter() {
        // This presenter serves as both the filter listener and the position-click listener;
        // accountsListener may be null.
        adapter = new MainPageRVAdapter(fragment, customerInfo, this, accountsListener, this);
        adapter.setData(items);
        adapter.setHasStableIds(true);
        syncAdapter();
    }

    /**
     * Once the base state update runs and swipeRefresh.isRefreshing() is false, the seizures card is set back
     * to true and firstLoad is restored to true.
     */
    @Override
    protected void updateRefreshState() {
        super.updateRefreshState();
        //после окончания обновления снова показываем плашку арестов
        int refreshedItem = -1;
        // The seizures reset happens only once no named worker is still loading.
        if (!swipeRefresh.isRefreshing()) {
            for (int i = 0; i < items.size(); i++) {
                NameValuePair<String, Object> nvPair = items.get(i);
                if ("Seizures".equals(nvPair.first)) {
                    items.set(i, NameValuePair.create(nvPair.first, true));
                    refreshedItem = i;
                    break;
                }
            }
            firstLoad = true;
        }
        // The adapter is notified only if a seizures card exists.
        if (refreshedItem != -1) {
            adapter.setData(items);
            adapter.notifyItemChanged(refreshedItem);
        }
    }

    /**
     * Receives the chosen ISO code after the reload has already been started.
     */
    public interface AccountSelectListener {
        void onAccountSelected(String isoCode);
    }

    /**
     * Ranks the optional cards from Search (1) to Banners (5); any type not in the map gets -1 and
     * sorts first. Collections.sort is stable, so cards with equal rank keep the order they were
     * added in.
     */
    private static final class ItemOrder implements Comparator<NameValuePair<String, Object>> {

        private static final Map<String, Integer> priorities = new HashMap<>();

        static {
            priorities.put("Search", 1);
            priorities.put("Accounts", 2);
            priorities.put("Seizures", 3);
            priorities.put("Payments", 4);
            priorities.put("Banners", 5);
        }

        private int priorityOf(String key) {
            Integer priotity = priorities.get(key);
            return priotity != null ? priotity : -1;
        }

        @Override
        public int compare(NameValuePair<String, Object> self, NameValuePair<String, Object> other) {
            return Integer.compare(priorityOf(self.first), priorityOf(other.first));
        }
    }

}
