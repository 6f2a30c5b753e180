/*
 * Shows the current client's accounts, grouped by currency, as a horizontally snapping card list,
 * and reports which group is centered. The constructor sets up the adapter, the page snap helper
 * and the margin decoration. bind supplies the grouping and callback, sizes the cards and scrolls
 * to the current master account's currency. A card click opens an account bottom sheet, and a
 * rename result from that sheet comes back through onRenameDone to refresh the cards. The info
 * icon flips a shared expanded flag that drives padding, card animation and whether scrolling is
 * allowed, and a restrictions click opens the seizures screen when the owning customer has the
 * relevant feature.
 */
package com.valritix.mbcphone.widget.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.account.AccountUtils;
import app.operations.AccountMenuPresenter;
import app.ui2.PageSnapHelper;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.adapters.AccountCardAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.AccountBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.AccountGroup;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.toolset.ScrollDisableLayoutManager;
import com.valritix.mbcphone.view.SimpleDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class AccountListPresenter implements AccountMenuPresenter.AccountRenameListener {

    private final BaseFragment fragment;
    private final RecyclerView recyclerView;
    private final int screenWidth;
    private final SnapHelper snapHelper;
    private final AccountCardAdapter.AccountCardListener itemListener = new AccountCardAdapter.AccountCardListener() {

        @Override
        public void onRestrictionsClick(int position) {
            // The int passed in is used as an account id, both for this lookup and for the
            // AccountID extra below.
            Account account = accountsStore.getAccountById(position);
            Customer customer = accountsStore.getCustomer(account.getCustomerName());
            // The seizures screen opens when either feature is enabled, with false as the fallback
            // passed to isEnabledOr. A customer not found in the profile counts as having neither
            // feature.
            boolean restrictions = customer != null && customer.getServiceSettings().isEnabledOr(FeatureSettings.Feature.RESTRICTIONS, false);
            boolean executions = customer != null && customer.getServiceSettings().isEnabledOr(FeatureSettings.Feature.FILINGS, false);
            if (restrictions || executions) {
                Intent intent = new Intent(fragment.getContext(), BaseUnrecoverableActivity.class);
                intent.putExtra("AccountID", position);
                intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.SEIZURES);
                fragment.startActivity(intent);
            }
        }

        @Override
        public void onInfoClick(View v) {
            // The flag is flipped before toggleGroup runs. toggleGroup flips it back when the
            // callback is missing or detached, or when the click came from a card other than the
            // anchor card.
            expanded = !expanded;
            toggleGroup(v);
        }

        @Override
        public void onItemClick(int position) {
            // Without a fragment manager the click is ignored and no sheet is shown.
            if (fragment.getFragmentManager() != null) {
                Bundle arguments = new Bundle(1);
                arguments.putInt("AccountID", position);
                AccountBottomFragment dialog = new AccountBottomFragment();
                dialog.setArguments(arguments);
                // Passing this presenter as the rename listener routes the menu's rename result
                // back to onRenameDone or onRenameFailed.
                dialog.setActionListener(new AccountMenuPresenter(fragment, AccountListPresenter.this));
                dialog.show(fragment.getFragmentManager(), AccountBottomFragment.TAG);
            }
        }
    };
    private int sideMargin;
    /**
     * Starts expanded. It selects the padding in applyPadding, the card animation and, in
     * toggleGroup, whether the layout manager allows scrolling.
     */
    private boolean expanded = true;
    private ClientProfile accountsStore;
    /**
     * Currency keys of the bound group. An index into this list is treated as a card's adapter
     * position, both for the initial scroll and for snap reporting.
     */
    private List<String> accountIds;
    private AccountGroup accountGroups;
    /**
     * Computed in bind and reused when the data is reset after a rename.
     */
    private int itemWidth;
    private ListStateCallback selectionCallback;

    public AccountListPresenter(BaseFragment fragment, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.accountsStore = MBSClient.getInstance().getForegroundState().getClientProfile();
        this.screenWidth = recyclerView.getContext().getResources().getDisplayMetrics().widthPixels;
        // The adapter exists from construction on; bind and onRenameDone later cast it back to
        // AccountCardAdapter.
        recyclerView.setAdapter(new AccountCardAdapter(itemListener, screenWidth));
        snapHelper = new PageSnapHelper();
        // The same dimension is the horizontal padding while expanded and is also passed to the
        // divider decoration below.
        sideMargin = recyclerView.getResources().getDimensionPixelOffset(R.dimen.page_side_margin);
        SimpleDividerDecoration itemDecoration = new SimpleDividerDecoration(recyclerView.getContext(), R.dimen.page_side_margin, false, 0);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void toggleGroup(View v) {
        boolean attached = (selectionCallback != null) ? selectionCallback.isAttached() : false;
        if (attached) {
            // если вью не привязан, тогда только инвертировали состояние
            ViewGroup contentHead = expanded ? (ViewGroup) recyclerView.getChildAt(0) : (ViewGroup) snapHelper.findSnapView(recyclerView.getLayoutManager());
            // With no anchor view nothing is animated, and the flip made by onInfoClick stays.
            if (contentHead == null)
                return;
            int currentIndex = recyclerView.getChildAdapterPosition(contentHead);
            AccountCardAdapter.AccountCardViewHolder holder = (AccountCardAdapter.AccountCardViewHolder) recyclerView.findContainingViewHolder(contentHead);
            // scroll only if center card click
            if (v == holder.getInfoIcon()) {
                applyPadding();
                ((AccountCardAdapter) recyclerView.getAdapter()).animateExpansion(holder, expanded);
                recyclerView.smoothScrollToPosition(currentIndex);
                ((ScrollDisableLayoutManager) recyclerView.getLayoutManager()).setScrollEnabled(expanded);
                // The callback receives true as its last argument when collapsing and false when
                // expanding.
                selectionCallback.scrollTo(recyclerView, currentIndex, !expanded);
            } else {
                expanded = !expanded;
            }
        } else {
            expanded = !expanded;
        }
    }

    private List<List<Account>> buildGroupLists() {
        // List order follows getByCurrency().values(), not accountIds; the key count only sizes the
        // list.
        List<List<Account>> data = new ArrayList<>(this.accountIds.size());
        data.addAll(accountGroups.getByCurrency().values());
        return data;
    }

    private void applyPadding() {
        // Example: with sideMargin 48 px, expanded gives 48 px of left and right padding and
        // collapsed gives 0; top and bottom padding stay as they were.
        int padding = expanded ? sideMargin : 0;
        recyclerView.setPadding(padding, recyclerView.getPaddingTop(), padding, recyclerView.getPaddingBottom());
    }

    @Override
    public void onRenameDone(int accountID) {
        // bind must have run first, since accountIds and accountGroups are only set there.
        List<List<Account>> data = buildGroupLists();
        ((AccountCardAdapter) recyclerView.getAdapter()).setData(data, itemWidth, expanded);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * A failed rename leaves the cards as they are.
     */
    @Override
    public void onRenameFailed(int accountID) {
    }

    public void bind(AccountGroup group, ListStateCallback callback) {
        this.accountGroups = group;
        this.selectionCallback = callback;
        this.accountIds = new ArrayList<>(group.getCurrencies());
        boolean hasSingleItem = accountIds.size() == 1;
        // Example: screenWidth 1080 and sideMargin 48 give 1080 - 96 = 984 for a single card, and
        // (int)(1080 * 0.85) = 918 for each card otherwise.
        itemWidth = hasSingleItem ? screenWidth - sideMargin * 2 : (int) (screenWidth * .85f);
        List<List<Account>> data = buildGroupLists();
        ((AccountCardAdapter) recyclerView.getAdapter()).setData(data, itemWidth, expanded);
        recyclerView.getAdapter().notifyDataSetChanged();
        applyPadding();
        // A single card gets no initial scroll and no snap reporting.
        if (!hasSingleItem) {
            // default selection is minimal position
            int selectedPosition = accountIds.indexOf(AccountUtils.getCurrentMasterAccountISOCode());
            // If the master account's ISO code is not among the keys, indexOf gives -1 and the
            // first card is used.
            if (selectedPosition == -1 || selectedPosition >= accountIds.size()) {
                selectedPosition = 0;
            }
            recyclerView.smoothScrollToPosition(selectedPosition);
            // A new listener is added on each such call, and it reports through the callback
            // passed to that call.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Selection is reported only
                    // once scrolling settles. Positions outside accountIds are ignored.
                    if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (callback != null)) {
                        View view = snapHelper.findSnapView(recyclerView.getLayoutManager());
                        if (view == null)
                            return;
                        int centerPosition = recyclerView.getChildAdapterPosition(view);
                        if ((centerPosition > -1) && (centerPosition < accountIds.size())) {
                            callback.onItemSelected(accountIds.get(centerPosition));
                        }

                    }
                }
            });
        }
    }

    /**
     * toggleGroup checks isAttached before applying a toggle and calls scrollTo after animating.
     * The scroll listener from bind calls onItemSelected with a currency key taken from
     * accountIds.
     */
    public interface ListStateCallback {
        /**
         * Callback listener interface for snap invokation
         */
        void onItemSelected(String accountId);

        /**
         * Access the scroller and scroll to position
         */
        void scrollTo(RecyclerView v, int position, boolean scroll);

        /**
         * Field to check that caller view is still active
         */
        boolean isAttached();

    }

}
