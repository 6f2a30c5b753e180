/*
 * Shows the accounts as a horizontally paged list whose position 0 is a master entry and whose
 * later positions map to accounts.get(position - 1). A scroll listener reports each newly snapped
 * page to the selection listener: the master card reports its selected currency as a title, and
 * any other page reports its account. setAccounts replaces the data and scrolls to the current
 * account. The listener may be null, and then nothing is reported.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.account.AccountUtils;

import com.valritix.mbcphone.adapters.AccountsAdapter;
import com.valritix.mbcphone.structures.Account;

import java.util.List;

public class AccountPicker {

    private SelectionListener listener;
    private AccountsAdapter adapter;
    private List<Account> accounts;
    private RecyclerView recyclerView;

    public AccountPicker(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        adapter = new AccountsAdapter();
        recyclerView.setAdapter(adapter);
        // With the PagerSnapHelper attached below, each swipe settles on a single item, which
        // findSnapView later returns.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at -1 so the first snapped page is always reported; it is not reset when
            // setAccounts swaps the data.
            private int lastPosition = -1;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                View snap = snapHelper.findSnapView(lm);
                int pos = lm.getPosition(snap);
                // Reports only when the snapped position differs from the last one, so repeated
                // onScrolled calls within one page stay silent.
                if (lastPosition != pos) {
                    lastPosition = pos;
                    if (listener != null) {
                        if (pos == 0) {
                            // The cast relies on position 0 always holding a
                            // MasterAccountViewHolder.
                            AccountsAdapter.MasterAccountViewHolder holder =
                                    (AccountsAdapter.MasterAccountViewHolder)recyclerView.findContainingViewHolder(snap);
                            notifyTitleSelected(holder.accountsView.getSelectedCurrency());
                        } else {
                            // Example: snapped position 3 reports accounts.get(2); setAccounts
                            // must have run first, since accounts is null before it.
                            listener.onAccountSelected(accounts.get(pos - 1));
                        }
                    }
                }
            }
        });
        // Title changes made inside the master card go through the same null-listener check as the
        // scroll path.
        adapter.setListener(this::notifyTitleSelected);
    }

    private void notifyTitleSelected(String title) {
        if (listener != null) {
            listener.onTitleSelected(title);
        }
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        adapter.setAccounts(accounts);
        adapter.notifyDataSetChanged();
        // With one account or none, the list keeps its scroll position.
        if (accounts.size() > 1) {
            int selectedAccount = AccountUtils.getCurrentAccountId();
            // With no current account, offset 0 shows the master entry; -1 means the matching
            // account must still be found.
            int offset = AccountUtils.isNoAccountId(selectedAccount) ? 0 : -1;
            if (offset == -1) {
                for (int i = 0, size = accounts.size(); i < size; i++) {
                    if (accounts.get(i).getId() == selectedAccount) {
                        // position 0 holds the master account entry
                        offset = i + 1;
                        break;
                    }
                }
            }
            // Offset stays -1 when no account has the current id, and then no scroll happens.
            if (offset != -1) {
                recyclerView.getLayoutManager().scrollToPosition(offset);
            }
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        public void onTitleSelected(String masterAccount);
        public void onAccountSelected(Account account);
    }
}
