/*
 * Drives a RecyclerView page that stacks fixed sections (search, account cards, banners,
 * restrictions, category counts, a type toggle) above a list of amount-group headers and payment
 * or statement rows, with a load-more footer and an empty row. getItemViewType maps each position
 * to an int code, and getItemId, onCreateViewHolder and onBindViewHolder each switch on the same
 * codes, so a new row kind needs a case in all of them. Row data comes from the superclass's data
 * and getItem. The adapter's own account index, currency and document type, set through
 * updateCurrency and setDocumentType, steer formatting and which kind list items become. Clicks
 * open bottom sheets or BaseUnrecoverableActivity screens through the host fragment.
 */
package com.valritix.mbcphone.adapters;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.model.AmountGroup;
import app.model.CountedItem;
import app.operations.DocumentSelectListener;
import app.ui.AccountRestrictionsView;
import app.ui.BannersBlockPresenter;
import app.ui.DocumentsTypeFilter;
import app.ui2.CurrencyCodes;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.application.BannerState.BannerData;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.AccountGroup;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.structures.StatementDoc;
import com.valritix.mbcphone.view.NonScrollableListView;
import com.valritix.mbcphone.view.TextViewMasked;
import com.valritix.mbcphone.view.styled.DotPagerIndicator;
import com.valritix.mbcphone.widget.presenter.AccountListPresenter;
import com.valritix.mbcphone.widget.presenter.GroupedListPresenter;

import app.core.FilterListener;

import java.util.List;
import java.util.Map;

public class MainPageRVAdapter extends GroupedDataAdapter {

    /**
     * Host fragment that supplies context, activity and resources and is handed to presenters and
     * DocumentSelectListener. Its activity or context can be null when it is detached, which the
     * click handlers check.
     */
    private BaseFragment fragment;

    private ClientProfile accounts;
    /**
     * Index of the selected account in accounts. It is set by updateCurrency and passed to the
     * restrictions, toggle and statement sheet code.
     */
    private int accountIndex;
    /**
     * Null until updateCurrency runs; header rows, document rows and category clicks all read it.
     */
    private Currency currency;
    /**
     * Chooses between payment (8) and document (9) rows: only the exact value
     * "documentsTypePayments" gives payment rows.
     */
    private String documentType;
    private FilterListener toggleListener;
    private AccountListPresenter.ListStateCallback listStateCallback;
    /**
     * May be null; notifyLoadMore and RestrictionsViewHolder check it before use. It receives
     * adapter positions both from the banners callback and from restriction clicks.
     */
    private final OnPositionClickListener loadMoreListener;
    /**
     * Pixel margin for both sides, 0 until onAttachedToRecyclerView reads it.
     */
    private int sideMargin;
    private Drawable operationIcon;
    private Drawable paymentIcon;

    private final View.OnClickListener searchClickListener = v -> openSearch(v);

    private final View.OnClickListener paymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row position is stored as the view tag at bind time. The bounds check drops a
            // tag that no longer fits the current item count; for example, with 5 items only tags
            // 0 to 4 pass.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0 && position <= getItemCount() - 1) {
                PaymentOrder paymentOrder = (PaymentOrder) getItem(position);
                // Skipped when the fragment is detached and has no activity, since the sheet needs
                // an AppCompatActivity.
                if (paymentOrder != null && fragment.getActivity() != null) {

                    // Capacity 3 matches the three keys put below; the sheet opens this payment in
                    // VIEW mode.
                    Bundle arguments = new Bundle(3);
                    arguments.putString("ActionID", "VIEW");
                    arguments.putString("BankRecordID", paymentOrder.getBankRecordId());
                    arguments.putInt("PaymentType", paymentOrder.getPaymentType());

                    FieldUtils.showFormBottomSheet((AppCompatActivity)fragment.getActivity(), arguments, paymentOrder.getTypeName());
                }
            }
        }
    };

    private final View.OnClickListener statementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0 && position <= getItemCount() - 1) {
                StatementDoc statementDoc = (StatementDoc) getItem(position);
                if (statementDoc != null && fragment.getActivity() != null) {
                    // The sheet gets the current accountIndex and a DocumentSelectListener tied to
                    // the fragment.
                    FieldUtils.showStatementDocSheet((AppCompatActivity) fragment.getActivity(), statementDoc, accountIndex,
                            new DocumentSelectListener(fragment));
                }
            }
        }
    };

    private final GroupedListPresenter.ItemSelectListener categoryClickListener = new GroupedListPresenter.ItemSelectListener() {

        @Override
        public void onItemSelected(String categoryName) {
            // Skipped when the fragment has no context, as after detaching.
            if (fragment.getContext() == null) {
                return;
            }
            // currency must already be set by updateCurrency. A code of exactly "RUR" opens
            // payments, and any other code opens currency transfers.
            BaseUnrecoverableActivity.TargetFragment targetFragment =
                    "RUR".equals(currency.getCode()) ?
                            BaseUnrecoverableActivity.TargetFragment.PAYMENTS : BaseUnrecoverableActivity.TargetFragment.CUR_TRANSFERS;
            Intent intent = new Intent(fragment.getContext(), BaseUnrecoverableActivity.class);
            intent.putExtra("CategoryName", categoryName);
            intent.putExtra("TARGET_FRAGMENT", targetFragment);
            fragment.getContext().startActivity(intent);
        }
    };

    public MainPageRVAdapter(BaseFragment fragment, ClientProfile accounts, FilterListener toggleListener,
                             AccountListPresenter.ListStateCallback listStateCallback,
                             OnPositionClickListener loadMoreListener) {

        this.fragment = fragment;
        this.accounts = accounts;
        this.toggleListener = toggleListener;
        this.listStateCallback = listStateCallback;
        this.loadMoreListener = loadMoreListener;
        // Both icons are resolved once from the fragment's context, so the fragment must be
        // attached when the adapter is built. Every payment row shares paymentIcon, and every
        // document row shares operationIcon.
        this.paymentIcon = ThemeUtils.loadDrawable(fragment.getContext(), R.string.key_paymentItemIcon, R.drawable.ic_operation);
        this.operationIcon = ThemeUtils.loadDrawable(fragment.getContext(), R.string.key_operationItemIcon, R.drawable.ic_operation);
    }

    /**
     * Needs only the clicked view's context to start the search screen, so it can be static.
     */
    private static void openSearch(View view) {
        Intent intent = new Intent(view.getContext(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.SEARCH);
        view.getContext().startActivity(intent);
    }

    /**
     * Reports the holder's adapter position at call time, not the position it was bound at.
     * Without a listener nothing happens.
     */
    private void notifyLoadMore(RecyclerView.ViewHolder vh) {
        if (loadMoreListener != null) {
            loadMoreListener.onPositionClick(vh.getAdapterPosition());
        }
    }

    /**
     * Changes the inflated view's layout params in place. The cast holds because each caller
     * inflates with the RecyclerView as parent. sideMargin must already be read; see
     * onAttachedToRecyclerView.
     */
    private void applySideMargins(View view) {
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;
    }

    public void updateCurrency(int accountIndex) {
        this.accountIndex = accountIndex;
        // The account groups and the master currency hold the letter code, as resolveCurrencyCode
        // gives it; the ISO number is looked up from it.
        String code = AccountUtils.resolveCurrencyCode(accountIndex, accounts);
        this.currency = new Currency(CurrencyCodes.getInstance().getNumberByCode(code), code);
    }

    /**
     * Only stores the value: the adapter is not notified here, so rows switch between payment and
     * document types only after the caller refreshes the list.
     */
    public void setDocumentType(String filterType) {
        this.documentType = filterType;
    }

    @Override
    public long getItemId(int position) {
        // Single-instance rows use their view type as a stable id. Header, payment and document
        // rows use the item's hashCode; the item is non-null here because a null item gets type
        // 11. Items with equal hash codes share an id.
        final int viewType = getItemViewType(position);
        switch(viewType) {
            case 10: // accounts cards
            case 3:  // restrictions
            case 2:  // search
            case 4:  // categories count
            case 5:  // banners
            case 6:  // toggle
            case 11: // empty
            case 1:  // footer
                return viewType;
            case 7:  // header
            case 8:  // payment
            case 9:  // document
                return getItem(position).hashCode();
        }
        throw new IllegalStateException("Unknown ViewType for position: " + position);
    }

    @Override
    public int getItemViewType(int position) {
        // Indices below data.size() - 1 are named section groups, and an unknown name throws. For
        // example, with 4 groups, positions 0 to 2 map by name, and list rows start from the last
        // group.
        if (position < data.size() - 1) {
            switch (data.get(position).name) {
                case "Search":
                    return 2;
                case "Accounts":
                    return 10;
                case "Banners":
                    return 5;
                case "Seizures":
                    return 3;
                case "Payments":
                    return 4;
                case "InnerOnlyItemsSelector":
                    return 6;
            }
            throw new IllegalStateException("Unknown ViewType for position: " + position);
        } else if (position == getItemCount() - 1 && loading) {
            // footer
            return 1;
        } else {
            // For list rows, a null item is the empty row and an AmountGroup is a date header.
            // Anything else is a payment or a document row, depending on documentType alone.
            Object item = getItem(position);
            if (item == null) {
                // empty
                return 11;
            } else if (item instanceof AmountGroup) {
                // header
                return 7;
            } else if ("documentsTypePayments".equals(documentType)) {
                // payment
                return 8;
            } else {
                // document
                return 9;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Read here and used by applySideMargins in onCreateViewHolder, so holders created before
        // attachment would get 0 margins.
        sideMargin = fragment.getResources().getDimensionPixelSize(R.dimen.page_side_margin);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Cases follow the getItemViewType codes. The default branch handles payment rows (8), and
        // case 9 handles document rows; both use DocumentViewHolder.
        switch (getItemViewType(position)) {
            case 1: // footer
                return;

            case 7: { // header
                final DocumentsHeaderViewHolder viewHolder = (DocumentsHeaderViewHolder) vh;
                AmountGroup amountGroup = (AmountGroup) getItem(position);

                int debit, credit;
                // AmountC goes to debitView with a minus sign, and AmountA goes to creditView with
                // a plus sign. A missing amount hides its view, so a recycled header never shows
                // another group's amount.
                if (amountGroup.hasAmountC()) {
                    debit = View.VISIBLE;
                    AmountTextFormatter.setAmountText(viewHolder.debitView, amountGroup.getAmountC(), "-", currency);
                } else {
                    debit = View.GONE;
                }
                if (amountGroup.hasAmountA()) {
                    credit = View.VISIBLE;
                    AmountTextFormatter.setAmountText(viewHolder.creditView, amountGroup.getAmountA(), "+", currency);
                } else {
                    credit = View.GONE;
                }
                viewHolder.dateText.setText(amountGroup.getLabel());
                viewHolder.debitView.setVisibility(debit);
                viewHolder.creditView.setVisibility(credit);
                break;
            }

            default: { // payment
                final DocumentViewHolder viewHolder = (DocumentViewHolder) vh;
                Object item = getItem(position);
                if (item instanceof PaymentOrder) {
                    PaymentOrder paymentOrder = (PaymentOrder) item;
                    // The receiver account is masked in the middle. The amount is shown with a
                    // minus sign in red, using Currency.EMPTY rather than the page currency.
                    viewHolder.accountText.setText(AccountUtils.maskMiddle(paymentOrder.getReceiverAccount(), false));
                    viewHolder.customerText.setText(paymentOrder.getReceiver());
                    viewHolder.groundText.setText(paymentOrder.getGround());
                    viewHolder.documentIcon.setImageDrawable(paymentIcon);
                    AmountTextFormatter.setAmountTextColored(viewHolder.amountView, paymentOrder.getAmount(), "-", Currency.EMPTY, R.color.text_red);
                    // One listener is shared by all payment rows, and the tag tells it which row
                    // was tapped.
                    viewHolder.itemView.setTag(position);
                    viewHolder.itemView.setOnClickListener(paymentClickListener);
                }
                break;
            }

            case 9: { // document
                final DocumentViewHolder viewHolder = (DocumentViewHolder) vh;
                Object item = getItem(position);
                if (item instanceof StatementDoc) {
                    StatementDoc statementDoc = (StatementDoc) item;
                    viewHolder.accountText.setText(AccountUtils.maskMiddle(statementDoc.getDocumentNumber(), false));
                    viewHolder.customerText.setText(statementDoc.getRecordId());
                    viewHolder.groundText.setText(statementDoc.getMessage());
                    viewHolder.documentIcon.setImageDrawable(operationIcon);
                    // Formatted from the statement's status and amount, in the page currency.
                    AmountTextFormatter.setSignedAmount(viewHolder.amountView, statementDoc.getStatus(),
                            statementDoc.getAmount(), currency);
                    // As with payments, the tag carries the row position for the shared
                    // statementClickListener.
                    viewHolder.itemView.setTag(position);
                    viewHolder.itemView.setOnClickListener(statementClickListener);
                }
                break;
            }

            case 11: { // empty
                final Context context = vh.itemView.getContext();
                final String emptyMessage = context.getString(R.string.statement_empty_message);
                ((EmptyItemViewHolder)vh).empty.setText(emptyMessage);
                break;
            }

            case 6: { // toggle
                // Recomputed on every bind from accountIndex, so a rebind after updateCurrency
                // fits the toggle to the new account.
                boolean isRubCurrency = AccountUtils.isRubCurrency(accountIndex, accounts);
                ((RadioToggleViewHolder) vh).togglePresenter.showSelectedType(documentType, isRubCurrency);
                break;
            }

            case 4: { // categories count
                CategoriesCountViewHolder viewHolder = (CategoriesCountViewHolder) vh;
                viewHolder.countPresenter.setListener(categoryClickListener);
                // The item for this row is a map from category name to its counted items, cast
                // unchecked.
                Map<String, List<CountedItem>> countByCategory = (Map<String, List<CountedItem>>) getItem(position);
                viewHolder.countPresenter.showGroups(countByCategory);
                break;
            }

            case 5: { // banners
                BannerData bannerData = (BannerData) getItem(position);
                // A null banner item leaves the holder as it was. The load callback reports this
                // holder's position at the time it fires.
                if (bannerData != null) {
                    BannersViewHolder viewHolder = (BannersViewHolder) vh;
                    viewHolder.bannersPresenter.setBanners(bannerData, () -> notifyLoadMore(vh));
                }
                break;
            }

            case 2: { // search
                // The whole row opens search; the holder itself has no click handling.
                vh.itemView.setOnClickListener(searchClickListener);
                break;
            }

            case 3: { // restrictions
                // This row's item is a Boolean loading flag, passed with the current account index
                // and profile.
                Boolean restrictionsLoading = (Boolean) getItem(position);
                ((RestrictionsViewHolder) vh).restrictionsPresenter.bind(accountIndex, accounts, restrictionsLoading);
                break;
            }

            case 10: { // accounts cards
                AccountGroup accountGroup = (AccountGroup) getItem(position);
                ((AccountsCardsViewHolder) vh).accountsPresenter.bind(accountGroup, listStateCallback);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position, List payloads) {
        final int itemType = getItemViewType(position);
        // A non-empty payload on a banner row only switches auto-scroll and skips a full bind. A
        // Boolean first payload gives its value, and any other payload turns auto-scroll off.
        if (! payloads.isEmpty() && itemType == 5) {
            boolean autoScroll = false;
            if (payloads.get(0) instanceof Boolean) {
                autoScroll = (Boolean)payloads.get(0);
            }
            ((BannersViewHolder)vh).bannersPresenter.setAutoScrollEnabled(autoScroll);
        } else {
            // Other row types, and banner rows without payloads, go to the superclass's handling.
            super.onBindViewHolder(vh, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer, empty and account-card rows keep their layout's own margins; every other row
        // gets sideMargin on both sides.
        switch (viewType) {

            case 1: { // footer
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_load_more, parent, false);
                return new FooterViewHolder(v);
            }

            case 7: { // header
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.documents_header_list_item, parent, false);
                applySideMargins(v);
                return new DocumentsHeaderViewHolder(v);
            }

            case 11: { // empty
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_empty, parent, false);
                return new EmptyItemViewHolder(v);
            }

            case 6: { // toggle
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.radio_toggle_layout, parent, false);
                applySideMargins(v);
                // The toggle presenter is built once per holder with toggleListener; binding only
                // changes the selected type.
                return new RadioToggleViewHolder(v, toggleListener);
            }

            case 4: { // categories count
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.categories_docs_count_layout, parent, false);
                applySideMargins(v);
                return new CategoriesCountViewHolder(v);
            }

            case 5: { // banners
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.account_page_banners_card, parent, false);
                applySideMargins(v);
                return new BannersViewHolder(v, fragment);
            }

            case 2: { // search
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.account_page_search_layout, parent, false);
                applySideMargins(v);
                return new SearchViewHolder(v);
            }

            case 3: { // restrictions
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.restrictions_layout, parent, false);
                applySideMargins(v);
                // Restriction clicks report through the same loadMoreListener that the banners
                // use.
                return new RestrictionsViewHolder(v, loadMoreListener);
            }

            case 10: { // accounts cards
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.accounts_cards_layout, parent, false);
                return new AccountsCardsViewHolder(v, fragment);
            }

            // Types 8 and 9 share document_list_item and DocumentViewHolder and differ only in
            // binding.
            default: { // payment or document
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.document_list_item, parent, false);
                applySideMargins(v);
                return new DocumentViewHolder(v);
            }
        }
    }

    /**
     * Shows the load-more layout and binds nothing.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class EmptyItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(android.R.id.empty) android.widget.TextView empty;

        EmptyItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class DocumentsHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextViewMasked creditView;
        TextViewMasked debitView;

        DocumentsHeaderViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.date);
            creditView = view.findViewById(R.id.credit);
            debitView = view.findViewById(R.id.debit);
        }

    }

    /**
     * Payment and statement rows fill the same views differently: accountText holds the receiver
     * account or the document number, and customerText holds the receiver or the record id.
     */
    public static class DocumentViewHolder extends RecyclerView.ViewHolder {

        TextView accountText;
        TextView customerText;
        TextView groundText;
        TextViewMasked amountView;
        ImageView documentIcon;

        DocumentViewHolder(View view) {
            super(view);
            accountText = view.findViewById(R.id.account);
            customerText = view.findViewById(R.id.customer);
            groundText = view.findViewById(R.id.ground);
            amountView = view.findViewById(R.id.amount);
            documentIcon = view.findViewById(androidx.appcompat.R.id.image);
        }
    }

    static class RadioToggleViewHolder extends RecyclerView.ViewHolder {

        DocumentsTypeFilter togglePresenter;

        RadioToggleViewHolder(View view, FilterListener toggleListener) {
            super(view);
            togglePresenter = new DocumentsTypeFilter(toggleListener, view.findViewById(R.id.btn_container));
        }
    }

    static class BannersViewHolder extends RecyclerView.ViewHolder {

        BannersBlockPresenter bannersPresenter;

        BannersViewHolder(View view, BaseFragment baseFragment) {
            super(view);
            RecyclerView bannerList = view.findViewById(R.id.banners_list);
            DotPagerIndicator indicator = view.findViewById(R.id.dot_indicator);
            this.bannersPresenter = new BannersBlockPresenter(baseFragment, bannerList, indicator);
        }
    }

    static class CategoriesCountViewHolder extends RecyclerView.ViewHolder {

        NonScrollableListView countListView;
        GroupedListPresenter countPresenter;

        CategoriesCountViewHolder(View itemView) {
            super(itemView);
            // The root of the inflated categories layout must be a NonScrollableListView, or this
            // cast throws.
            countListView = (NonScrollableListView) itemView;
            countPresenter = new GroupedListPresenter(countListView);
        }
    }

    /**
     * Passed to AccountRestrictionsView as its click listener, so clicks arrive as this holder's
     * adapter position.
     */
    static class RestrictionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AccountRestrictionsView restrictionsPresenter;
        OnPositionClickListener restrictionsListener;

        RestrictionsViewHolder(View view, OnPositionClickListener listener) {
            super(view);

            restrictionsListener = listener;

            restrictionsPresenter = new AccountRestrictionsView(this, view.findViewById(R.id.root_layout));
        }

        @Override
        public void onClick(View v) {
            if (restrictionsListener != null) {
                restrictionsListener.onPositionClick(getAdapterPosition());
            }
        }
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {

        SearchViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.icon_search);
        }
    }

    static class AccountsCardsViewHolder extends RecyclerView.ViewHolder {

        AccountListPresenter accountsPresenter;

        AccountsCardsViewHolder(View itemView, BaseFragment baseFragment) {
            super(itemView);
            RecyclerView recyclerView = itemView.findViewById(R.id.accounts_recycler_view);
            accountsPresenter = new AccountListPresenter(baseFragment, recyclerView);
        }
    }

    /**
     * Receives an adapter position; its two sources are the banners load callback and restriction
     * clicks.
     */
    public interface OnPositionClickListener {
        void onPositionClick(int position);
    }
}
