/*
 * Drives a card list of SBP payment documents selected by a ListCriteria filter. applyFilter
 * rebuilds the sections: an optional "Categories" row under the default filter, then always an
 * "Items" section. It then creates one CardWorker per section with a request bundle built from the
 * filter, hands the sections to the adapter and reloads every worker. Taps either toggle payments
 * in the SbpPaymentSelector during pending selection or open the document in a bottom sheet. While
 * the fragment is started, local broadcasts about finished actions or closed forms re-apply the
 * current filter, which applyFilter must have set first.
 */
package com.valritix.mbcphone.widget.presenter;

import app.account.AccountUtils;
import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.criteria.ListCriteria;
import app.model.AmountGroup;
import pair.NameValuePair;
import app.payment.SbpPaymentSelector;
import app.payment.SelectionController;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valritix.mbcphone.adapters.SbpPaymentsAdapter;
import com.valritix.mbcphone.adapters.viewholders.SbpCreateQRCodePetitionViewHolder;
import com.valritix.mbcphone.adapters.viewholders.SbpPaymentViewHolder;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpPayment;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.action.ActionFlowManager;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import java.util.ArrayList;
import java.util.List;

/**
 * Презентер списка документов СБП
 */
public class SbpDocsListPresenter extends BaseCardListPresenter
        implements LifecycleEventObserver,
        SelectionController.EnabledListener,
        SelectionController.UpdateListener {

    /**
     * Shared with the adapter as its callback; the constructor registers this presenter as its
     * update and enabled listener, so selection changes come back through onUpdate and
     * onEnabledChanged.
     */
    private final SbpPaymentSelector paymentController;
    private final GroupedListPresenter.ItemSelectListener items;
    /**
     * Ordered sections whose index is the CardPosition sent to each worker; the last entry is
     * always "Items", and its value holds the loaded rows, or null until loaded or after a reload
     * reset.
     */
    private final List<NameValuePair<String, Object>> sections;
    /**
     * Null until applyFilter runs; creating, tapping, visibility updates and worker tags all read
     * it.
     */
    private ListCriteria filter;
    /**
     * Registered from the constructor, so it exists before the fragment is created, as the
     * Activity Result API requires.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> launcher;
    private TextView createButton;
    private TextView hintView;

    public SbpDocsListPresenter(BaseFragment fragment, ClientProfile customerInfo,
                                GroupedListPresenter.ItemSelectListener items, SbpPaymentSelector paymentController)  {
        super(fragment, customerInfo);
        this.items = items;
        this.paymentController = paymentController;
        this.sections = new ArrayList<>();
        this.workers = new ArrayList<>();
        // Listeners are set before the adapter exists, so the first selection change already
        // reaches this presenter.
        paymentController.setUpdateListener(this);
        paymentController.setEnabledListener(this);
        this.initLauncher();
        // Added last, so ON_START can register the broadcast receivers only once the launcher and
        // the lists are ready.
        fragment.getLifecycle().addObserver(this);
    }

    /**
     * Opens a blank form for the given type through the launcher, so the result goes to the
     * ActionFlowManager rather than back to this class.
     */
    private void startNewDocument(String documentType) {
        Intent intent = new Intent(fragment.getActivity(), DocumentActions.getActivityClass(documentType));
        intent.putExtra("ActionID", "NEW");
        intent.putExtra("DocumentType", documentType);

        // TYPE is forwarded only for "SystemFastPayQR" and only when the filter key is non-empty;
        // otherwise the extra is absent.
        if ("SystemFastPayQR".equals(documentType) && !TextUtils.isEmpty(this.filter.getKey())) {
            intent.putExtra("TYPE", this.filter.getKey());
        }

        this.launcher.launch(intent);
    }

    /**
     * Expands the "no account" id into the ids of the current customer's RUR accounts matching
     * filterAccounts' second list; any other id becomes a one-element array. Example: id 17 gives
     * {17}, and no matching accounts give an empty array.
     */
    private int[] resolveAccountIds(int id) {
        int[] ids;
        if (AccountUtils.isNoAccountId(id)) {
            // счёт не задан - берём все рублёвые счета клиента
            List<Account> accounts = this.customerInfo.filterAccounts(AccountUtils.getCurrentCustomerId(),
                    new String[] { "RUR" }, new int[] { 0, 4 });
            ids = new int[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                ids[i] = accounts.get(i).getId();
            }
        }
        else {
            ids = new int[] { id };
        }
        return ids;
    }

    /**
     * Builds the worker arguments for one section. Both sections share customer, document type,
     * account ids and page name; "Categories" adds the selected type as a one-element
     * DocumentTypes array, while "Items" copies the remaining filter fields.
     */
    private Bundle buildSectionBundle(int sectionId) {
        String name = this.sections.get(sectionId).name;
        Bundle bundle = new Bundle();
        bundle.putInt("CardPosition", sectionId);
        bundle.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        bundle.putString("DocumentType", this.filter.getSelected());
        bundle.putIntArray("AccountsIds", this.resolveAccountIds(this.filter.getTotal()));
        bundle.putString("PAGE_NAME", "MyDocsList");
        if ("Categories".equals(name)) {
            bundle.putStringArray("DocumentTypes", new String[] { this.filter.getSelected() });
        } else if ("Items".equals(name)) {
            bundle.putString("CategoryName", this.filter.getScope());
            // A page number of -1 leaves Status out of the bundle entirely rather than sending -1.
            if (this.filter.getPageNo() != -1)
                bundle.putInt("Status", this.filter.getPageNo());
            bundle.putString("TYPE", this.filter.getKey());
            bundle.putString("PHONE_NUMBER", this.filter.getCode());
            bundle.putString("TSP_ID", this.filter.getCategory());
            bundle.putString("StartDatePeriod", this.filter.getTitle());
            bundle.putString("EndDatePeriod", this.filter.getNote());
            bundle.putString("MinAmount", this.filter.getStatus());
            bundle.putString("MaxAmount", this.filter.getLabel());
        }
        return bundle;

    }

    /**
     * Under the default filter, Categories is at index 0 and Items at index 1; otherwise Items
     * alone is at index 0, so Items is always at size - 1.
     */
    private void rebuildSections() {
        this.sections.clear();
        if (this.filter.isDefault())
            this.sections.add(NameValuePair.of("Categories", null));
        this.sections.add(NameValuePair.of("Items", null));
    }

    /**
     * Walks the sections in order so worker i gets the bundle for section i; each worker's tag
     * prefix and numeric id are fixed per section name.
     */
    private void rebuildWorkers() {
        this.workers.clear();
        CardWorker worker = null;
        for (int i = 0; i < this.sections.size(); i++) {
            String name = this.sections.get(i).name;
            if ("Categories".equals(name)) {
                worker = new CardWorker("com.valritix.mbcphone.threads.worker.DocumentStatusesCountsDataWorker.",
                        59, this.buildSectionBundle(i));
            } else if ("Items".equals(name)) {
                worker = new CardWorker("com.valritix.mbcphone.threads.worker.SbpDocsListDataWorker.",
                        166, this.buildSectionBundle(i));
            }
            if (worker != null) {
                this.workers.add(worker);
            }
        }
    }

    /**
     * ActionFlowManager supplies both the contract and the result callback.
     */
    private void initLauncher() {
        ActionFlowManager actionFlow = MBSClient.getInstance().getWidgetActions();
        this.launcher = fragment.registerForActivityResult(actionFlow.getIntentContract(), actionFlow);
    }

    /**
     * Only BaseDocument rows react. An SbpPayment tapped during active, pending selection is
     * toggled if eligible and ignored otherwise; any other case opens the document.
     */
    private void onItemClick(View item,  int position) {
        Object value = this.adapter.getItem(position);
        if (value instanceof BaseDocument) {
            if (value instanceof SbpPayment && paymentController.isSelectable() && paymentController.isPendingSelection()) {
                SbpPayment payment = (SbpPayment)value;
                if (this.paymentController.isEligiblePayment(payment)) {
                    if (this.paymentController.isSelected(payment))
                        this.paymentController.removePayment(payment);
                    else
                        this.paymentController.addPayment(payment);

                    // Redraws just the tapped row so its selection mark matches the controller.
                    this.adapter.notifyItemChanged(position);
                }
            }
            else
                this.openDocument((BaseDocument)value);
        }
    }

    /**
     * Does nothing when the fragment is detached; otherwise creates a document of the filter's
     * selected type.
     */
    private void onCreateClick(View view) {
        if (this.fragment.getActivity() == null)
            return;

        this.startNewDocument(filter.getSelected());
    }

    /**
     * Shows the document read-only ("VIEW") by bank record id and type name in a form bottom
     * sheet, skipped when detached.
     */
    private void openDocument(BaseDocument document) {
        AppCompatActivity activity = (AppCompatActivity)fragment.getActivity();
        if (activity == null)
            return;

        Bundle args = new Bundle();
        args.putString("ActionID", "VIEW");
        args.putString("BankRecordID", document.getBankRecordId());
        args.putString("DocumentType", document.getTypeName());

        FieldUtils.showFormBottomSheet(activity, args, document.getTypeName());
    }

    /**
     * Ignores scenarios DocumentActions rejects; a SELECTION-mode scenario also ends payment
     * selection before the list reloads with the unchanged filter.
     */
    private void onActionResult(ActionScenario scenario) {
        if (DocumentActions.canApplyToScenario(scenario)) {
            if (scenario.getSelectionMode() == ActionScenario.SelectionMode.SELECTION)
                this.paymentController.deactivate();
            this.applyFilter(this.filter);
        }
    }

    /**
     * Reached only on a successful close; ends selection and reloads with the same filter.
     */
    private void onFormClosed() {
        this.paymentController.deactivate();
        this.applyFilter(this.filter);
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the ACTION_SCENARIO parcelable in the broadcast extras.
            SbpDocsListPresenter.this.onActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A close with IS_OK false or absent leaves the list as it is.
            if (intent.getExtras().getBoolean("IS_OK"))
                SbpDocsListPresenter.this.onFormClosed();
        }
    };

    /**
     * Sections must be rebuilt before workers, because each worker's bundle is looked up by
     * section index and name; the adapter then gets the fresh list before every worker reloads.
     */
    public void applyFilter(ListCriteria filter) {
        this.filter = filter;
        this.rebuildSections();
        this.rebuildWorkers();
        this.adapter.setData(this.sections);
        this.reloadAllWorkers();
    }

    /**
     * Accepts null and then only stores it. The click listener is attached only when the current
     * customer is allowed, so a disabled button never triggers creation.
     */
    public void bindCreateButton(TextView button) {
        this.createButton = button;
        if (this.createButton == null)
            return;
        this.createButton.setText(R.string.create);
        this.createButton.setEnabled(AccountUtils.isCurrentCustomerAllowed(this.customerInfo));
        if (this.createButton.isEnabled())
            this.createButton.setOnClickListener(this::onCreateClick);
    }

    public void bindHintView(TextView view) {
        this.hintView = view;
        if (this.hintView != null) {
            // Hidden until onRequestDone finds the last section empty.
            this.hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the create button only for "SystemFastPay" and "SystemFastPayQR"; needs a filter
     * already applied.
     */
    public void updateButtonVisibility() {
        if (this.createButton != null) {
            boolean visible = "SystemFastPayQR".equals(this.filter.getSelected()) ||
                    "SystemFastPay".equals(this.filter.getSelected());
            this.createButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected synchronized void reloadAllWorkers() {
        // сбрасываем данные последней секции перед перезагрузкой
        int last = this.sections.size() - 1;
        // Replaces the last (Items) section with an empty copy so stale rows vanish while workers
        // reload; relies on applyFilter always leaving at least one section.
        NameValuePair<String, Object> section = this.sections.get(last);
        this.sections.set(last, NameValuePair.of(section.name, null));
        this.adapter.notifyDataSetChanged();
        super.reloadAllWorkers();
    }

    @Override
    public View createView() {
        View view = super.createView();

        // Padding moves from the root view to the RecyclerView, with a standard top gap and extra
        // bottom space after the last card.
        view.setPadding(0, 0, 0, 0);
        this.recyclerView.setPadding(0, view.getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding),
                0, view.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));

        // разделители позиций
        int color = ThemeUtils.resolveThemeColor(this.recyclerView.getContext(), R.string.key_dividerColor, R.color.separator);
        // Dividers are drawn between rows except around the category, QR petition and payment
        // holder types listed here, and also after the last row.
        DividerDecoration decoration = new DividerDecoration.Builder(this.recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, color)
                .setExcludedTypes(
                        SbpPaymentsAdapter.CategoriesViewHolder.class,
                        SbpCreateQRCodePetitionViewHolder.class,
                        SbpPaymentViewHolder.class
                )
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        this.recyclerView.addItemDecoration(decoration);

        // Taps are detected by a touch listener rather than per-row click listeners, and routed to
        // onItemClick by adapter position.
        this.recyclerView.addOnItemTouchListener(new RecyclerTapListener(view.getContext(), this::onItemClick));

        return view;
    }

    /**
     * The filter fingerprint makes the tag differ per filter, so results for one filter are kept
     * apart from another's.
     */
    @Override
    protected String buildWorkerTag() { return "com.valritix.mbcphone.threads.worker.SbpDocsListDataWorker." + this.filter.fingerprint(); }

    // -------------------------------
    // Обновление по результатам выбора
    // -------------------------------

    @Override
    public void onEnabledChanged(boolean enabled) {
        ((SbpPaymentsAdapter)this.adapter).notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        // While selection is active, the loaded Items rows are offered to the controller as
        // eligible before the whole list redraws.
        if (this.paymentController.isActive()) {
            int sectionId = this.sections.size() - 1;
            List<Object> dataList = (List<Object>) this.sections.get(sectionId).value;
            this.paymentController.addEligible(dataList);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestDone(Bundle args, Object result) {
        // CardPosition defaults to 0 when missing, which is the first section.
        int section = args.getInt("CardPosition", 0);
        boolean ok;
        // удаляем дупликат
        if (section == this.workers.size() - 1) {
            List<Object> currGroups = (List) this.adapter.getData().get(section).value;
            List<Object> newGroups = (List)result;
            PaymentFormatUtils.removeDuplicateHead(currGroups, newGroups, AmountGroup.class);
        }

        super.onRequestDone(args, result);

        // обновляем состояние элементов
        if (section == this.workers.size() - 1) {
            // defOne is 1 for the default filter, where the Categories row is present, and 0
            // otherwise. Example: default filter, pageNumber 0, adapter.getItemCount() 1 gives ok false, so
            // the hint shows.
            int defOne = (this.filter.isDefault()) ? 1 : 0;
            ok = this.pageNumber > 0 || (this.adapter.getItemCount() > defOne);

            // The hint view is optional; without one, only the data updates.
            if (this.hintView != null) {
                this.hintView.setVisibility((ok) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Receivers are registered at ON_START and removed at ON_STOP, so they are paired and
        // active only while started; other events are ignored.
        switch (event) {
            case ON_START: {
                LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this.fragment.getActivity());
                broadcast.registerReceiver(this.actionReceiver, new IntentFilter("ActionResult"));
                broadcast.registerReceiver(this.closeReceiver, new IntentFilter("DocumentFormClosed"));
            }
            break;
            case ON_STOP: {
                LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this.fragment.getActivity());
                broadcast.unregisterReceiver(this.actionReceiver);
                broadcast.unregisterReceiver(this.closeReceiver);
            }
            break;
        }
    }

    @Override
    protected void createAdapter() {
        this.adapter = new SbpPaymentsAdapter();
        SbpPaymentsAdapter adapter = (SbpPaymentsAdapter)this.adapter;
        // The adapter holds the same sections list, so the in-place edits in rebuildSections and
        // reloadAllWorkers show after a notify.
        adapter.setData(this.sections);
        adapter.setListener(this.items);
        adapter.setCallback(this.paymentController);
    }

}
