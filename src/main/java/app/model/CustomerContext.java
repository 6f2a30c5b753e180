/*
 * Pairs a customer with a branch under an index, which ContextRegistry uses as its map key.
 */
package app.model;

import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.Customer;

/**
 * Current user branch and customer context
 */
public class CustomerContext {
    private Customer customer = new Customer();
    private Branch branch = new Branch();
    /**
     * -1 until setIndex runs; customer and branch start as new objects, so their getters return
     * null only after a setter is given null.
     */
    private int index = -1;

    public Branch getBranch() {
        return branch;
    }

    public Customer getCustomer() {
        return customer;
    }

    public int getIndex() {
        return index;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
