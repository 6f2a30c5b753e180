/*
 * Tracks a multi-selection of payment orders and decides whether selection is offered under the
 * current filter, backed by a PaymentOrderCache built in the constructor. Selected bank record ids
 * live in selectedIds and are also grouped by order status in selectedByKey; addOrder and
 * removeOrder update both together. Listeners registered through the setters hear of validity,
 * enabled, update and count changes. setFilter must be called before getSelectedOrders reaches its
 * multi-status branch, which reads the filter's scope.
 */
package app.payment;

import app.account.AccountUtils;
import app.account.PaymentFormatUtils;
import app.criteria.OrderedCriteria;
import app.model.DocAction;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.PaymentOrder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentOrderSelector implements SelectionController {
	private OrderedCriteria filter;

	private boolean selectable;
	private boolean active;
	private boolean pendingSelection;
	private PaymentOrderCache orderCache;
	
	private ValidityListener validityListener;
	private EnabledListener enabledListener;
	private UpdateListener updateListener;
	private CountListener countListener;

	/**
	 * Bank record ids of all selected orders; equal to the union of the sets in selectedByKey.
	 */
	private Set<String> selectedIds;
	/**
	 * Selected ids keyed by the order's status code; its size tells how many distinct statuses the
	 * selection spans.
	 */
	private Map<Integer, Set<String>> selectedByKey;

public PaymentOrderSelector() {
	orderCache = new PaymentOrderCache();
	selectedIds = new HashSet<String>();
	selectedByKey = new HashMap<Integer, Set<String>>();
	selectable = false;
	pendingSelection = false;
}

@Override
public void activate() {
	active = true;
	if(updateListener != null) {
		updateListener.onUpdate();
	}
}

@Override
public void deactivate() {
	active = false;
	selectedIds.clear();
	selectedByKey.clear();
	if(updateListener != null) {
		updateListener.onUpdate();
	}
	if(countListener != null) {
		// Both sets were cleared above, so the count reported here is always 0.
		countListener.onCountChanged(selectedIds.size());
	}
}

@Override
public boolean isSelectable() {
	return selectable;
}

@Override
public void setPendingSelection(boolean selected) {
	this.pendingSelection = selected;
	if(enabledListener != null) {
		enabledListener.onEnabledChanged(selected);
	}
}

public List<DocAction> getSelectedOrders() {
	if(selectedIds.size() == 0) {
		return null;
	}
	// With orders of two statuses, say 3 and 5, no single per-id list applies, so the fixed list
	// for the filter's scope is returned.
	if(selectedByKey.size() > 1) {
		return orderCache.getOrdersByStatus(filter.getScope());
	}
	// Exactly one key remains here, since selectedIds is non-empty and both collections are filled
	// together.
	Integer theId = (Integer) selectedByKey.keySet().toArray()[0];
	return orderCache.getOrdersById(theId);
}

public Set<String> getSelectedIds() {
	return selectedIds;
}

public boolean isSelected(PaymentOrder payment) {
	return selectedIds.contains(payment.getBankRecordId());
}

public boolean isCached(PaymentOrder payment) {
	// The order's status code is the key looked up in the cache.
	return orderCache.hasOrder(payment.getStatus());
}

public boolean isPendingSelection() {
	return pendingSelection;
}

public boolean isActive() {
	return active;
}

public void selectOrders(List<Object> cachedContent) {
	if(cachedContent == null) {
		return;
	}
	for(Object o:cachedContent) {
		if(o instanceof PaymentOrder) {
			PaymentOrder payment = (PaymentOrder) o;
			// Entries that are not PaymentOrder, or whose status has no cached actions, are
			// skipped; each added order fires the count listener.
			if(isCached(payment)) {
				addOrder(payment);
			}
		}
	}
}

public void addOrder(PaymentOrder order) {
	selectedIds.add(order.getBankRecordId());
	Set<String> keySet;
	if(selectedByKey.containsKey(order.getStatus())) {
		keySet = selectedByKey.get(order.getStatus());
	} else {
		keySet = new HashSet<String>();
	}
	keySet.add(order.getBankRecordId());
	selectedByKey.put(order.getStatus(), keySet);
	if(countListener != null) {
		countListener.onCountChanged(selectedIds.size());
	}
}

public void setValidityListener(ValidityListener listener) {
	validityListener = listener;
}

public void setEnabledListener(EnabledListener listener) {
	enabledListener = listener;
}

public void setUpdateListener(UpdateListener listener) {
	updateListener = listener;
}

public void setCountListener(CountListener listener) {
	countListener = listener;
}

public void setFilter(OrderedCriteria filter) {
	this.filter = filter;
	// A limit of -1 means no specific status, so the scope name decides; for example, limit -1 and
	// scope NEW gives true from the cache before the customer checks.
	if(filter.getLimit() != -1) {
		selectable = orderCache.hasOrder(filter.getLimit());
	} else {
		selectable = orderCache.hasStatus(filter.getScope());
	}
	boolean customerAllowed = AccountUtils.isCurrentCustomerAllowed(MBSClient.getInstance().getForegroundState().getProfile());
	// Even when the cache allows it, selection is turned off for a customer who is not allowed, or
	// in subsidiary mode.
	selectable = selectable && customerAllowed && !PaymentFormatUtils.isSubsidiaryMode();
	if(validityListener != null) {
		validityListener.onValidityChanged(selectable);
	}

}

public void removeOrder(PaymentOrder order) {
	if(selectedByKey.size() == 0) {
		return;
	}
	Set<String> keySet = selectedByKey.get(order.getStatus());
	// An order whose status was never selected is ignored, leaving selectedIds untouched.
	if(keySet == null) {
		return;
	}
	selectedIds.remove(order.getBankRecordId());
	keySet.remove(order.getBankRecordId());
	if(keySet.size() == 0) {
		selectedByKey.remove(order.getStatus());
	}
	// Any removal leaves the selector inactive, without notifying the update listener.
	this.active = false;
	if(countListener != null) {
		countListener.onCountChanged(selectedIds.size());
	}
}

}
