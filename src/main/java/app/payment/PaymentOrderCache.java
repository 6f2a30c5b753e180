/*
 * Caches which document actions apply to payment orders. It holds fixed action lists for the
 * DRAFTS, NEW and REJECTED statuses. It also holds per-order lists fetched from the server for
 * those statuses, filtered to the four names in validActions. All loading happens in the
 * constructor; the public methods only read the two maps.
 */
package app.payment;

import app.model.DocAction;
import app.model.DocActionList;
import app.util.FieldUtils;

import com.valritix.mbcphone.application.MBSClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentOrderCache {
	private Map<String, List<DocAction>> ordersByStatus;
	/**
	 * Filled by the static block before any instance exists, so indexOrders always filters against
	 * all four names.
	 */
	private static List<String> validActions = new ArrayList<String>();
	private Map<Integer, List<DocAction>> ordersById;

	static {
		validActions.add("SIGN_AND_SEND");
		validActions.add("REFUSE");
		validActions.add("SIGN");
		validActions.add("SEND");
	}
	
public PaymentOrderCache() {
	initCaches();
}
	
private void initCaches() {
	ordersByStatus = new HashMap<String, List<DocAction>>();
	ordersById = new HashMap<Integer, List<DocAction>>();
	
	loadStatusLists();
	loadOrdersFromServer();
}

private void loadStatusLists() {
	ordersByStatus.put("DRAFTS", new ArrayList<DocAction>());
	ordersByStatus.put("NEW", new ArrayList<DocAction>());
	ordersByStatus.put("REJECTED", new ArrayList<DocAction>());
	ordersByStatus.get("DRAFTS").add(new DocAction("SIGN_AND_SEND"));
	ordersByStatus.get("DRAFTS").add(new DocAction("REFUSE"));
	ordersByStatus.get("NEW").add(new DocAction("SIGN_AND_SEND"));
	ordersByStatus.get("REJECTED").add(new DocAction("REFUSE"));
}

private void loadOrdersFromServer() {
	// All three id lists are fetched before any is indexed; indexOrders skips a null list.
	List<Integer> drafts = MBSClient.getInstance().getUserSession().getStatusIds("PaymentOrder", "DRAFTS");
	List<Integer> news = MBSClient.getInstance().getUserSession().getStatusIds("PaymentOrder", "NEW");
	List<Integer> rejected = MBSClient.getInstance().getUserSession().getStatusIds("PaymentOrder", "REJECTED");
	
	indexOrders(drafts);
	indexOrders(news);
	// For an id present in several lists, the entry from the last status that yields a matching
	// action wins, in the order REJECTED over NEW over DRAFTS.
	indexOrders(rejected);
}
	
private void indexOrders(List<Integer> ids) {
	if(ids == null) {
		return;
	}
	for(Integer orderId:ids) {
		DocActionList actionList = FieldUtils.fetchStatements("PaymentOrder", orderId, false);
		List<DocAction> matching = new ArrayList<DocAction>();
		for(DocAction action:actionList.getActions()) {
			if(validActions.contains(action.getAction())) {
				matching.add(action);
			}
		}
		// Orders without any valid action stay out of ordersById, so hasOrder returns false for
		// them.
		if(matching.size() > 0) {
			ordersById.put(orderId, matching);
		}
	}
}

public List<DocAction> getOrdersByStatus(String status) {
	return ordersByStatus.get(status);
}

public List<DocAction> getOrdersById(int orderId) {
	return ordersById.get(orderId);
}

public boolean hasStatus(String status) {
	return ordersByStatus.containsKey(status);
}

public boolean hasOrder(int orderId) {
	return ordersById.containsKey(orderId);
}

}
