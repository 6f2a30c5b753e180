/*
 * Keeps customer contexts keyed by index, so one can be fetched directly by index or found by
 * scanning for a branch and customer id pair.
 */
package app.model;

import android.annotation.SuppressLint;

import java.util.HashMap;

/**
 * Local storage for contexts. Inner key is a {@link CustomerContext#getIndex()} value.
 */
public class ContextRegistry {

    private HashMap<Integer, CustomerContext> contexts;

    @SuppressLint("UseSparseArrays")
    public ContextRegistry() {
        contexts = new HashMap<>();
    }

    /**
     * A context with an index already stored replaces the earlier one; an unset index stores it
     * under -1.
     */
    public void add(CustomerContext ctx) {
        contexts.put(ctx.getIndex(), ctx);
    }

    public void clear() {
        contexts.clear();
    }

    public CustomerContext getByIndex(int index) {
        return contexts.get(index);
    }

    /**
     * Returns the first match in hash order, or null when none matches.
     */
    public CustomerContext findContext(String branchId, String customerId) {
        CustomerContext ctx;
        for (int id : contexts.keySet()) {
            ctx = contexts.get(id);
            if (ctx.getCustomer().getBankRecordId().equals(customerId) &&
                    ctx.getBranch().getBankRecordId().equals(branchId))
                return ctx;
        }
        return null;
    }
}
