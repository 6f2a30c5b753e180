/*
 * Shows one card per account group. A single-account card shows the masked account number. A
 * multi-account card shows the summed balance and one inflated detail row per account. The
 * expanded flag is shared by every card. Expanded means expandedWidth, rounded corners and hidden
 * details; collapsed means collapsedWidth, square corners and visible details. One click listener
 * serves every tappable view and reads the Integer account id tags set during binding. Resources
 * are loaded when the adapter is attached, and setData must supply groups before any count or
 * bind.
 */
package com.valritix.mbcphone.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.ui2.CurrencyCodes;
import app.util.BitmapUtils;
import app.util.ThemeUtils;
import app.util.TouchAreaExpander;
import androidx.core.content.ContextCompat;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.view.transition.Rotate;

import java.util.List;

public class AccountCardAdapter extends RecyclerView.Adapter<AccountCardAdapter.AccountCardViewHolder> {

    /**
     * Receives taps: an account id for a detail row, an account's restrictions, or a
     * single-account info icon; onInfoClick gets the info icon of a multi-account card.
     */
    public interface AccountCardListener {
        void onInfoClick(View v);
        void onItemClick(int id);
        void onRestrictionsClick(int id);
    }

    public static class AccountCardViewHolder extends RecyclerView.ViewHolder {
        private View contentContainer;
        private TextView currency;
        private TextView title;
        private TextView amount;
        private TextView cardCount;
        private LinearLayout detailsContainer;
        private ImageView infoIcon;

        AccountCardViewHolder(View view, View.OnClickListener listener) {
            super(view);
            this.contentContainer = view.findViewById(R.id.content_container);
            this.currency = view.findViewById(R.id.currency);
            this.title = view.findViewById(R.id.title);
            this.amount = view.findViewById(R.id.amount);
            this.cardCount = view.findViewById(R.id.label_corp_card_count);
            this.detailsContainer = view.findViewById(R.id.details_container);
            this.infoIcon = view.findViewById(R.id.icon_info);
            infoIcon.setOnClickListener(listener);
            TouchAreaExpander.expandTouchArea(infoIcon, -100, -100, 100, 100);
        }

        public ImageView getInfoIcon() {
            return infoIcon;
        }
    }

    /**
     * Plain holder for one inflated detail row, not managed by RecyclerView; its root and
     * restrictions icon carry the account id as tag.
     */
    private static class AccountDetailsViewHolder {
        View root;
        TextView title;
        TextView cardCount;
        TextView amount;
        View restrictionsIcon;

        AccountDetailsViewHolder(View view) {
            this.root = view;
            this.title = view.findViewById(R.id.title);
            this.amount = view.findViewById(R.id.amount);
            this.cardCount = view.findViewById(R.id.label_corp_card_count);
            this.restrictionsIcon = view.findViewById(R.id.icon_restrictions);
        }
    }

    /**
     * One card per inner list; each inner list must be non-empty because binding reads its first
     * account.
     */
    private List<List<Account>> groups;
    /**
     * Applies to all cards at once, not to a single card.
     */
    private boolean expanded;
    private int expandedWidth;
    private final int collapsedWidth;
    private int padding;
    private float cornerRadius;
    private Drawable arrowDown;
    private Drawable infoIcon;
    private Drawable divider;
    private int tintColor;
    private final AccountCardListener listener;

    /**
     * Dispatches on the clicked view's id, so the same instance can be set on info icons, detail
     * rows and restriction icons.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener every tap is ignored.
            if (listener == null)
                return;
            switch (view.getId()) {
                case R.id.account_details_item_container:
                case R.id.icon_restrictions:
                    Integer id = (Integer) view.getTag();
                    // A detail row or restrictions icon without an id tag is ignored.
                    if (id != null) {
                        if (view.getId() == R.id.account_details_item_container) {
                            listener.onItemClick(id);
                        } else {
                            listener.onRestrictionsClick(id);
                        }
                    }
                    break;
                case R.id.icon_info:
                    //тэг = null, если карточка объединяет несколько счетов
                    id = (Integer) view.getTag();
                    // A null tag means the card groups several accounts, so the icon itself is
                    // passed on; otherwise the tagged account id is reported as an item click.
                    if (id == null) {
                        listener.onInfoClick(view);
                    } else {
                        listener.onItemClick(id);
                    }
                    break;
            }
        }
    };

    public AccountCardAdapter(AccountCardListener listener, int collapsedWidth) {
        this.listener = listener;
        this.collapsedWidth = collapsedWidth;
    }

    private void attachDetailViews(ViewGroup container, AccountDetailsViewHolder[] holders) {
        // Keeps child 0 and removes the rest, so rebinding a recycled card replaces old detail
        // rows instead of stacking them; for example, with 4 children, views 1 to 3 are removed.
        if (container.getChildCount() > 1) {
            container.removeViews(1, container.getChildCount() - 1);
        }
        for (AccountDetailsViewHolder holder : holders) {
            holder.root.setOnClickListener(clickListener);
            holder.restrictionsIcon.setOnClickListener(clickListener);
            container.addView(holder.root);
        }
    }

    private double sumBalances(List<Account> accounts) {
        double result = 0;
        for (Account account : accounts)
            result += account.getCurrentRest();
        return result;
    }

    /**
     * Fresh rows are inflated on every bind; nothing is reused between binds.
     */
    private AccountDetailsViewHolder[] createDetailViews(ViewGroup container, int accountCount) {
        AccountDetailsViewHolder[] holders = new AccountDetailsViewHolder[accountCount];
        for (int i = 0; i < accountCount; i++) {
            View child = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.account_card_details_item, container, false);
            holders[i] = new AccountDetailsViewHolder(child);
        }
        return holders;
    }

    private void bindRestrictionCount(TextView cardCount, Account account) {
        int count = account.getCorpCardCount();
        int visibility = View.GONE;
        // The count line is shown only for a positive count and hidden for zero.
        if (count > 0) {
            visibility = View.VISIBLE;
            cardCount.setText(cardCount.getContext().getString(R.string.x_mark_count_template, account.getCorpCardCount()));
        }
        cardCount.setVisibility(visibility);
    }

    private void bindDetails(ViewGroup container, List<Account> accounts) {
        AccountDetailsViewHolder[] holders = createDetailViews(container, accounts.size());
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            AccountDetailsViewHolder holder = holders[i];
            double balance = account.getCurrentRest();
            holder.title.setText(AccountUtils.getMaskedAccountNumber(account));
            holder.restrictionsIcon.setVisibility(account.hasSeizure() ? View.VISIBLE : View.GONE);
            AmountTextFormatter.setAmountWithDecimalHighlightScaled(holder.amount,
                    balance, null, account.getCurrency().getCode(), 1.0f);
            bindRestrictionCount(holder.cardCount, account);
            // The account id is stored on both views so clickListener can tell which account was
            // tapped.
            holder.root.setTag(account.getId());
            holder.restrictionsIcon.setTag(account.getId());
        }
        attachDetailViews(container, holders);
    }

    private void updateWidths(AccountCardViewHolder holder) {
        // The card shrinks to collapsedWidth when not expanded, but its content always stays
        // expandedWidth minus padding on both sides; for example, 1000 and 32 give 936.
        holder.itemView.getLayoutParams().width = expanded ? expandedWidth : collapsedWidth;
        holder.contentContainer.getLayoutParams().width = expandedWidth - (padding * 2);
        // The arrow points one way when expanded and is turned half round when collapsed.
        holder.infoIcon.setRotation(expanded ? 0 : 180);
        ((CardView) holder.itemView).setRadius(expanded ? cornerRadius : 0.0f);
        holder.detailsContainer.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(AccountCardViewHolder holder, int position) {
        updateWidths(holder);
        List<Account> accounts = groups.get(position);
        boolean singleAccount = accounts.size() == 1;
        Account firstAccount = accounts.get(0);
        String currencyNumber = firstAccount.getCurrency().getCode();
        // The currency code is looked up for a display name, falling back to the raw code when
        // none is found.
        String currencyName = CurrencyCodes.getInstance().getExtraByNumber(currencyNumber);
        if (currencyName == null) {
            currencyName = currencyNumber;
        }
        double balance = sumBalances(accounts);

        holder.currency.setText(currencyName);
        if (holder.currency.getBackground() != null) {
            BitmapUtils.tintDrawable(holder.currency.getBackground(), tintColor);
        }
        AmountTextFormatter.setAmountWithDecimalHighlight(holder.amount, balance, null, null);
        if (singleAccount) {
            holder.title.setText(AccountUtils.getMaskedAccountNumber(firstAccount));
            bindRestrictionCount(holder.cardCount, firstAccount);
            // An empty array only clears detail rows left over from a recycled multi-account card.
            attachDetailViews(holder.detailsContainer, new AccountDetailsViewHolder[0]);
        } else {
            holder.title.setText(R.string.balance_on_all_accounts);
            bindDetails(holder.detailsContainer, accounts);
            // Per-account counts appear in the detail rows instead of on the card.
            holder.cardCount.setVisibility(View.GONE);
        }
        holder.infoIcon.setImageDrawable(singleAccount ? infoIcon : arrowDown);
        //тег для определения какой аккаунт показывать по нажатию на иконку
        holder.infoIcon.setTag(singleAccount ? firstAccount.getId() : null);
        if (!singleAccount) {
            holder.detailsContainer.setDividerDrawable(divider);
        }
    }

    @Override
    public AccountCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_card_item, parent, false);
        return new AccountCardViewHolder(view, clickListener);
    }

    public void setData(List<List<Account>> groups, int expandedWidth, boolean expanded) {
        this.groups = groups;
        this.expandedWidth = expandedWidth;
        this.expanded = expanded;
    }

    /**
     * Changes the shared expanded flag so later binds match, then animates only this holder; cards
     * already bound elsewhere are not updated here.
     */
    public void animateExpansion(RecyclerView.ViewHolder holder, boolean expanding) {
        this.expanded = expanding;
        AccountCardViewHolder h = (AccountCardViewHolder) holder;

        Transition transition = new Rotate()
                .addTarget(h.infoIcon)
                .setDuration(300);
        // The transition must start before the rotation changes so Rotate can animate the icon
        // over 300 ms.
        TransitionManager.beginDelayedTransition((ViewGroup) h.itemView, transition);
        h.infoIcon.setRotation(expanding ? 0 : 180);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) h.itemView.getLayoutParams();
        lp.width = expanding ? expandedWidth : collapsedWidth;
        ((CardView) h.itemView).setRadius(expanding ? cornerRadius : 0.0f);
        h.detailsContainer.setVisibility(expanding ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Requires setData to have been called first.
        return groups.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Resources res = recyclerView.getResources();
        // Padding is needed by updateWidths, so it has to be read here before any card is bound.
        padding = res.getDimensionPixelSize(R.dimen.medium_horizontal_padding);
        cornerRadius = res.getDimension(R.dimen.card_radius);
        int textColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(),
                R.string.key_accountCardPrimaryTextColor, R.color.account_card_primary_text_color);
        // The text color at 10% alpha tints the currency badge and the divider.
        tintColor = ThemeUtils.withAlpha(textColor, 0.1f);

        // mutate gives this drawable its own state, so tinting it does not change other users of
        // the same resource.
        divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.divider).mutate();
        BitmapUtils.tintDrawable(divider, tintColor);

        arrowDown = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_arrow_down);
        if (arrowDown != null) {
            BitmapUtils.tintDrawable(arrowDown, textColor);
        }
        infoIcon = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_info);
        if (infoIcon != null) {
            BitmapUtils.tintDrawable(infoIcon, textColor);
        }
    }
}
