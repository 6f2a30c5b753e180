/*
 * Builds, once in the constructor, a lookup of allowed document actions for fast-pay documents. It
 * holds a fixed action list for each of the DRAFTS and NEW statuses. It also holds per-id action
 * lists fetched from the server for those two statuses, keeping only action names found in
 * statuses. The server calls run in the constructor; afterwards the getters and has-checks only
 * read the maps.
 */
package app.payment;

import app.account.StatusColors;
import app.model.DocAction;
import app.model.DocActionList;
import app.util.FieldUtils;

import com.valritix.mbcphone.application.MBSClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FastPayCache {
    /**
     * Action names kept when filtering fetched actions; the capacity of 2 matches the two names
     * added in initStatuses.
     */
    private final List<String> statuses;
    private final Map<String, List<DocAction>> ordersByStatus;
    private final Map<Integer, List<DocAction>> ordersById;

    FastPayCache() {
        this.statuses = new ArrayList<String>(2);
        this.ordersByStatus = new HashMap<String, List<DocAction>>();
        this.ordersById = new HashMap<Integer, List<DocAction>>();
        // Must run before loadAllStatuses, because loadStatusOrders filters against this list;
        // with it empty, no order would be cached.
        this.initStatuses();
        this.initStatusOrders();
        this.loadAllStatuses();
    }

    private void initStatusOrders() {
        ArrayList<DocAction> statusOrders = new ArrayList<DocAction>();
        statusOrders.add(new DocAction("SIGN_AND_SEND"));
        this.ordersByStatus.put("DRAFTS", statusOrders);
        statusOrders = new ArrayList<DocAction>();
        statusOrders.add(new DocAction("SIGN_AND_SEND"));
        this.ordersByStatus.put("NEW", statusOrders);
    }

    private void loadAllStatuses() {
        this.loadStatusOrders("DRAFTS");
        this.loadStatusOrders("NEW");
    }

    private void initStatuses() {
        this.statuses.add("SIGN_AND_SEND");
        this.statuses.add("SEND");
    }

    private void loadStatusOrders(String status) {
        // A null id list leaves the cache unchanged for this status.
        List<Integer> orders = MBSClient.getInstance().getUserSession().getStatusIds("SystemFastPay", status);
        if (orders == null) {
            return;
        }
        for (Integer orderId : orders) {
            List<DocAction> fpCache;
            DocActionList documentActions = FieldUtils.fetchStatements("SystemFastPay", orderId, false);
            fpCache = new ArrayList<DocAction>();
            for (DocAction action : documentActions.getActions()) {
                if (!this.statuses.contains(action.getAction())) continue;
                fpCache.add(action);
            }
            // Orders with no matching action are left out, so hasOrder reports false for them.
            if (fpCache.size() <= 0) continue;
            // An id listed under both DRAFTS and NEW ends with the NEW result when that yields
            // actions, since NEW loads second and put replaces the entry.
            this.ordersById.put(orderId, fpCache);
        }
    }

    List<DocAction> getOrdersByStatus(String status) {
        // Returns the stored list itself, or null for any status other than DRAFTS and NEW.
        return this.ordersByStatus.get(status);
    }

    List<DocAction> getOrdersById(int orderId) {
        return this.ordersById.get(orderId);
    }

    boolean hasStatus(String status) {
        return this.ordersByStatus.containsKey(status);
    }

    boolean hasOrder(int orderId) {
        // -2 stands for the whole group of special codes
        if (orderId == -2) {
            // Returns true as soon as any listed code has a cached entry.
            for (Integer id : StatusColors.specialDocCodes) {
                if (this.ordersById.containsKey(id)) {
                    return true;
                }
            }
            return false;
        }
        return this.ordersById.containsKey(orderId);
    }
}
