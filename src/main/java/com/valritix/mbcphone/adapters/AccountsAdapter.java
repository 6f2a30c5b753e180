/*
 * Shows the client's accounts in a RecyclerView. Each row holds one account's masked number,
 * available balance and an alert icon. When there are two or more accounts, a currency-chip row
 * comes first and receives the whole account list. The account list and the chip listener are set
 * from outside, and the listener reaches the chip row only when that row's holder is created. Item
 * count, view type and binding all use the same rule for the row offset: the leading chip row
 * exists exactly when the list holds at least two accounts.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.ui.CurrencyChipsFilter;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;

import java.util.List;

public class AccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Account> accounts;
    private CurrencyChipsFilter.OnCurrencySelectedListener listener;

    /**
     * Stores the list reference as given; nothing here asks the RecyclerView to redraw.
     */
    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    /**
     * Read only in onCreateViewHolder, so a listener set after the chip row's holder exists does
     * not reach that holder.
     */
    public void setListener(CurrencyChipsFilter.OnCurrencySelectedListener listener) {
        this.listener = listener;
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {

        private TextView accountName;
        private TextView amount;
        private View alertIcon;

        public AccountViewHolder(View itemView) {
            super(itemView);
            accountName = itemView.findViewById(R.id.account);
            amount = itemView.findViewById(R.id.amount);
            alertIcon = itemView.findViewById(R.id.icon_alert);
        }
    }

    public static class MasterAccountViewHolder extends RecyclerView.ViewHolder {

        public CurrencyChipsFilter accountsView;

        public MasterAccountViewHolder(View itemView, CurrencyChipsFilter.OnCurrencySelectedListener listener) {
            super(itemView);
            this.accountsView = new CurrencyChipsFilter(itemView, listener);
        }
    }

    @Override
    public int getItemCount() {
        if (accounts == null) {
            return 0;
        }
        // A position is reserved for the chip row only when there are at least two accounts. Three
        // accounts give four rows, one account gives one row and no chip row, and an empty list
        // gives zero.
        return accounts.size() > 1 ? accounts.size() + 1 : accounts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount() is above one exactly when there are two or more accounts, so position 0
        // is the chip row only then. The layout id doubles as the view type, which
        // onCreateViewHolder and onBindViewHolder compare against.
        if (getItemCount() > 1 && position == 0) {
            return R.layout.main_appbar_master_account_item;
        }
        return R.layout.main_appbar_account_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The chip row gets the full account list for its filter; every other row maps to a single
        // account.
        if (getItemViewType(position) != R.layout.main_appbar_master_account_item) {
            if (getItemCount() > 1) {
                // With the chip row present, adapter position 2 maps to accounts.get(1).
                position--;//skip master account item
            }
            final Account account = accounts.get(position);
            final AccountViewHolder holder = (AccountViewHolder) viewHolder;
            holder.accountName.setText(AccountUtils.maskMiddle(account.getAccountNumber(), false));
            final int whiteColor = ContextCompat.getColor(holder.accountName.getContext(), R.color.white);
            final int lightBlueColor = ContextCompat.getColor(holder.accountName.getContext(), R.color.lightGreyBlue);
            AmountTextFormatter.setAmountWithDecimalColors(holder.amount, account.getAvailableRest(), null, account.getCurrency().getCode(), whiteColor, lightBlueColor);
            // The icon shows if either seizure amount is non-zero and is hidden otherwise, so a
            // recycled row never keeps the previous account's icon.
            holder.alertIcon.setVisibility(account.getSeizureAmount() != 0 || account.getSeizureFilingAmount() != 0 ? View.VISIBLE : View.GONE);
        } else {
            ((MasterAccountViewHolder) viewHolder).accountsView.setAccounts(accounts);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != R.layout.main_appbar_master_account_item) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_appbar_account_item, parent, false);
            return new AccountViewHolder(view);
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_appbar_master_account_item, parent, false);
        return new MasterAccountViewHolder(view, listener);
    }
}
