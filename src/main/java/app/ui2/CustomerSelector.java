/*
 * Shows the selected customer's short name in a TextView and lets the user change it. When at
 * least two customers are set, a tap opens a CustomerSelectBottomFragment. Its
 * CustomerPickerListener calls back through selectCustomer into setSelectedCustomer, which stores
 * the bank record id, redraws the text and notifies the listener. The selection is kept as an id
 * and resolved against ClientProfile.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import androidx.core.content.ContextCompat;

import com.valritix.mbcphone.dialogs.bottomsheet.CustomerSelectBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;

import java.util.List;

public class CustomerSelector implements View.OnClickListener {
    private BaseFragment fragment;
    private ClientProfile customerRepository;
    private CustomerSelectListener listener;
    private List<Customer> customers;
    private String selectedCustomerId;
    private TextView textView;
    private boolean arrowHidden;

    public CustomerSelector(
            BaseFragment fragment, TextView textView, ClientProfile customerRepository,
            CustomerSelectListener listener
    ) {
        this.fragment = fragment;
        this.listener = listener;
        this.customerRepository = customerRepository;
        // Starts from the account-wide current customer until the user picks another.
        selectedCustomerId = AccountUtils.getCurrentCustomerId();
        this.textView = textView;
        textView.setOnClickListener(this);
    }

    /**
     * Static entry point so CustomerPickerListener can reach the private chooseCustomer.
     */
    public static void selectCustomer(CustomerSelector selector, Customer customer) {
        selector.chooseCustomer(customer);
    }

    private Customer getSelectedCustomer() {
        return customerRepository.getCustomer(selectedCustomerId);
    }

    /**
     * Resolves the stored id to a list position, falling back to 0. If the id maps to no customer,
     * or that customer is absent from the list, indexOf gives -1 and the first customer is shown.
     */
    private int getSelectedIndex() {
        Customer selected = getSelectedCustomer();
        int selectedIndex = -1;
        if (selected != null)
            selectedIndex = customers.indexOf(selected);

        return selectedIndex < 0 ? 0 : selectedIndex;
    }

    private void chooseCustomer(Customer customer) {
        setSelectedCustomer(customer);
    }

    private void renderCustomer(Customer customer) {
        Spannable title = null;
        if (customer != null) {
            title = AmountTextFormatter.highlightLegalEntityForm(
                    fragment.getContext(),
                    customer.getNameShort(), R.color.secondary_text_color, R.color.primary_text_color
            );
        }

        textView.setText(title);

        Drawable arrowDrawable = null;
        // The down arrow appears only when it is not hidden and there is something to switch to,
        // i.e. more than one customer; otherwise the end drawable is cleared below.
        if (!arrowHidden && customers.size() > 1) {
            arrowDrawable = ContextCompat.getDrawable(textView.getContext(), R.drawable.ic_arrow_down);
            // mutate gives this view its own drawable state, so later changes do not reach other
            // users of the same resource.
            if (arrowDrawable != null)
                arrowDrawable = arrowDrawable.mutate();
            int leftPadding = 0;
            if (arrowDrawable != null)
                leftPadding = fragment.getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);

            textView.setCompoundDrawablePadding(leftPadding);
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
    }

    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
        if (customers == null || customers.size() == 0)  {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        renderCustomer(customers.get(getSelectedIndex()));
    }

    /**
     * Needs a non-null customer, a live view and a customer list already set by setCustomers,
     * because rendering reads the list size.
     */
    public void setSelectedCustomer(Customer customer) {
        selectedCustomerId = customer.getBankRecordId();
        renderCustomer(customer);
        if (listener != null)
            listener.onSelectCustomer(customer);
    }

    /**
     * Detaches the click listener and clears the arrow and padding so the view keeps no tie to
     * this selector; nothing that touches the view may run afterwards.
     */
    public void release() {
        fragment = null;
        if (textView != null) {
            textView.setOnClickListener(null);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            textView.setCompoundDrawablePadding(0);
            textView = null;
        }
    }

    public void setArrowHidden(boolean arrowHidden) {
        this.arrowHidden = arrowHidden;
    }

    @Override
    public void onClick(View v) {
        if (customers != null && customers.size() >= 2) {
            // A null fragment manager means the fragment is not attached, so the sheet cannot be
            // shown.
            if (fragment.getFragmentManager() == null)
                return;

            CustomerSelectBottomFragment bottomFragment = new CustomerSelectBottomFragment();
            bottomFragment.setListener(new CustomerPickerListener(this));
            bottomFragment.show(fragment.getFragmentManager(), CustomerSelectBottomFragment.TAG);
        }
    }

    public static interface CustomerSelectListener {
        void onSelectCustomer(Customer customer);
    }
}
