/*
 * Controls selection of fast-pay payments: it decides whether bulk selection is offered for the
 * current filter and checks each payment against the FastPayCache and the customer's account data.
 * It keeps the chosen bank record ids grouped by payment status. Offering selection takes two
 * steps: setFilter must make the filter eligible, then selectMatching must find at least one
 * eligible payment, which sets selectionMade. Only then does updateSelectable report true, and
 * resetSelectionMade undoes the second step. A filter must be set before any method that reads it,
 * and the cache loads from the server in the constructor.
 */
package app.payment;

import android.text.TextUtils;

import app.account.AccountUtils;
import app.criteria.ListCriteria;
import app.model.DocAction;

import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.LimitMode;
import com.valritix.mbcphone.structures.SbpPayment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SbpPaymentSelector implements SelectionController {
    /**
     * Source of the session binding, branches and accounts used by isEligiblePayment.
     */
    private final ClientProfile accountRepository;
    private final FastPayCache fastPayCache;
    private boolean selectable;
    private boolean active;
    private boolean pendingSelection;
    private SelectionController.ValidityListener validityListener;
    private SelectionController.EnabledListener enabledListener;
    private SelectionController.UpdateListener updateListener;
    private SelectionController.CountListener countListener;
    private final Set<String> selectedIds;
    /**
     * Selected ids keyed by payment status; its key count picks the branch taken in
     * getSelectedOrders.
     */
    private final Map<Integer, Set<String>> selectedByKey;
    private ListCriteria filter;
    /**
     * Set once a listed payment passes isEligiblePayment; it gates selectable and stops
     * selectMatching from scanning again.
     */
    private boolean selectionMade;

    public SbpPaymentSelector(ClientProfile repository) {
        this.accountRepository = repository;
        this.fastPayCache = new FastPayCache();
        this.selectedIds = new HashSet<String>();
        this.selectedByKey = new HashMap<Integer, Set<String>>();
    }

    private boolean isSupported() {
        return true;
    }

    private boolean isEligible() {
        // Only the SystemFastPay and SystemFastPayBack filter types qualify; for any other type
        // the cache is not consulted.
        boolean eligible = ("SystemFastPay".equals(this.filter.getSelected()) || "SystemFastPayBack".equals(this.filter.getSelected())) && this.isSupported();
        if (eligible) {
            int pageNo = this.filter.getPageNo();
            // A page number of -1 means none is set, so the scope name is checked instead; for
            // example, page 4 asks whether the cache holds an entry for 4.
            eligible = pageNo != -1 ? this.fastPayCache.hasOrder(pageNo) : this.fastPayCache.hasStatus(this.filter.getScope());
        }
        return eligible;
    }

    private void updateSelectable() {
        // Both conditions are required, so right after setFilter selectable stays false until
        // selectMatching sets selectionMade.
        boolean eligible = this.isEligible() && this.selectionMade;
        this.selectable = eligible;
        if (this.validityListener != null) {
            this.validityListener.onValidityChanged(eligible);
        }
    }

    public void activate() {
        this.active = true;
        if (this.updateListener != null) {
            this.updateListener.onUpdate();
        }
    }

    public void deactivate() {
        this.active = false;
        this.selectedIds.clear();
        this.selectedByKey.clear();
        if (this.updateListener != null) {
            this.updateListener.onUpdate();
        }
        if (this.countListener != null) {
            this.countListener.onCountChanged(this.selectedIds.size());
        }
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setPendingSelection(boolean selected) {
        this.pendingSelection = selected;
        if (this.enabledListener != null) {
            this.enabledListener.onEnabledChanged(selected);
        }
    }

    public List<DocAction> getSelectedOrders() {
        if (this.selectedIds.size() == 0) {
            return null;
        }
        if (this.selectedByKey.size() > 1) {
            // Payments from more than one status share no per-id list, so the fixed list for the
            // filter's scope is used.
            return this.fastPayCache.getOrdersByStatus(this.filter.getScope());
        }
        // Exactly one key exists here, as addPayment and removePayment keep both collections in
        // step.
        Integer theId = (Integer)this.selectedByKey.keySet().toArray()[0];
        return this.fastPayCache.getOrdersById(theId);
    }

    public String getFilterType() {
        return this.filter.getSelected();
    }

    public Set<String> getSelectedIds() {
        return this.selectedIds;
    }

    public void selectMatching(List<Object> items) {
        if (!this.isEligible() || this.selectionMade) {
            return;
        }
        // Stops at the first eligible payment: it only records that one exists and adds nothing to
        // the selection.
        for (Object item : items) {
            SbpPayment payment;
            if (!(item instanceof SbpPayment) || !this.isEligiblePayment(payment = (SbpPayment)item)) continue;
            this.selectionMade = true;
            this.updateSelectable();
            return;
        }
    }

    public boolean isSelected(SbpPayment payment) {
        return this.selectedIds.contains(payment.getBankRecordId());
    }

    public boolean isEligiblePayment(SbpPayment payment) {
        boolean eligible;
        // A status without cached actions rules the payment out before any account lookup.
        if (!this.fastPayCache.hasOrder(payment.getStatus())) {
            return false;
        }
        String customerId = AccountUtils.getCurrentCustomerId();
        String receiverName = payment.getStringValue("ReceiverName");
        String receiverSurname = payment.getStringValue("ReceiverSurname");
        // Payments missing the receiver's name or surname are never eligible.
        if (TextUtils.isEmpty(receiverName) || TextUtils.isEmpty(receiverSurname)) {
            return false;
        }
        // The OTHER_CASES binding makes any payment that passed the checks above eligible, without
        // looking at the payer account.
        eligible = this.accountRepository.getSession().getBinding(customerId) == LimitMode.OTHER_CASES;
        if (!eligible) {
            String payerAccount = payment.getStringValue("PayerAccount");
            Branch branch = this.accountRepository.getBranch(payment.getStringValue("BranchBankRecordID"));
            // Without a matching branch, an empty BIC is passed to the account search.
            String bic = branch != null ? branch.getBic() : "";
            Account account = this.accountRepository.findAccountByNumberAndCard(payerAccount, bic);
            // Otherwise the payer account must be found and report hasAccept; for example, a known
            // account whose hasAccept is false makes the payment ineligible.
            eligible = account != null && account.hasAccept();
        }
        return eligible;
    }

    public boolean isPendingSelection() {
        return this.pendingSelection;
    }

    public boolean isActive() {
        return this.active;
    }

    public void addEligible(List<Object> cachedContent) {
        if (cachedContent == null) {
            return;
        }
        for (Object o : cachedContent) {
            SbpPayment payment;
            // Non-SbpPayment entries and ineligible payments are skipped; each added payment fires
            // the count listener once.
            if (!(o instanceof SbpPayment) || !this.isEligiblePayment(payment = (SbpPayment)o)) continue;
            this.addPayment(payment);
        }
    }

    public void addPayment(SbpPayment payment) {
        this.selectedIds.add(payment.getBankRecordId());
        Set<String> keySet = this.selectedByKey.get(payment.getStatus());
        // The status set is created and stored on first use, so later payments with that status go
        // into the same set.
        if (keySet == null) {
            keySet = new HashSet<String>();
            this.selectedByKey.put(payment.getStatus(), keySet);
        }
        keySet.add(payment.getBankRecordId());
        if (this.countListener != null) {
            this.countListener.onCountChanged(this.selectedIds.size());
        }
    }

    public void resetSelectionMade() {
        // Clearing the flag makes updateSelectable report false until selectMatching runs again.
        this.selectionMade = false;
        this.updateSelectable();
    }

    public void setValidityListener(SelectionController.ValidityListener listener) {
        this.validityListener = listener;
    }

    public void setEnabledListener(SelectionController.EnabledListener listener) {
        this.enabledListener = listener;
    }

    public void setUpdateListener(SelectionController.UpdateListener listener) {
        this.updateListener = listener;
    }

    public void setCountListener(SelectionController.CountListener listener) {
        this.countListener = listener;
    }

    public void setFilter(ListCriteria filter) {
        this.filter = filter;
        this.updateSelectable();
    }

    public void removePayment(SbpPayment payment) {
        if (this.selectedByKey.size() == 0) {
            return;
        }
        // The id leaves selectedIds even when its status has no group in selectedByKey.
        this.selectedIds.remove(payment.getBankRecordId());
        Set<String> keySet = this.selectedByKey.get(payment.getStatus());
        if (keySet != null) {
            keySet.remove(payment.getBankRecordId());
            // Empty groups are dropped, so the key count in getSelectedOrders reflects only
            // statuses still selected.
            if (keySet.size() == 0) {
                this.selectedByKey.remove(payment.getStatus());
            }
        }
        // Any removal marks the selector inactive without notifying the update listener.
        this.active = false;
        if (this.countListener != null) {
            this.countListener.onCountChanged(this.selectedIds.size());
        }
    }
}
