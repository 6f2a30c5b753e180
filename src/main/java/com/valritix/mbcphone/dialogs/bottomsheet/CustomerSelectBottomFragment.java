/*
 * Lists the client's customers in a bottom sheet, with the current customer first and marked with
 * a check. Each row also shows per-currency balance totals. onCreate takes the client profile from
 * the foreground state, and createContentView reorders the customers before the parent list sheet
 * builds its content. addItemViews then inflates one row per item, tagging each row with its index
 * and using this fragment as its click listener.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerSelectBottomFragment extends ListBottomSheet<Customer> {
    public static final String TAG = CustomerSelectBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * Set in onCreate and read by loadCustomers and addAmountRows, so it has to be present before
     * the view is created.
     */
    private ClientProfile directory;

    /**
     * For each currency in the bank record's account group, sums the current rests of its accounts
     * and appends one formatted label. For example, accounts holding 100.5 and 20 in one currency
     * yield a single label for 120.5.
     */
    private void addAmountRows(ViewGroup parent, String bankId, int mainTextColor, int decimalTextColor) {
        for (Map.Entry<String, List<Account>> item : directory.getGroup(bankId).getByCurrency().entrySet()) {
            String currency = item.getKey();
            double restSum = 0d;
            for (Account account : item.getValue()) {
                restSum += account.getCurrentRest();
            }
            TextView amountLabel = new TextView(parent.getContext());
            AmountTextFormatter.setAmountWithDecimalColors(amountLabel, restSum, null, currency, mainTextColor, decimalTextColor);
            parent.addView(amountLabel);
        }
    }

    private void loadCustomers() {
        // Copies the profile's customers so that reordering leaves the profile's own collection
        // untouched.
        items = new ArrayList<>(directory.getCustomers());
        Customer currentCustomer = directory.getCustomer(AccountUtils.getCurrentCustomerId());
        // Removing the current customer and then inserting it at index 0 moves it to the top
        // without leaving a second copy.
        items.remove(currentCustomer);
        items.add(0, currentCustomer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        directory = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    @Override
    protected void addItemViews(LayoutInflater inflater, LinearLayout container) {
        int mainTextColor = ThemeUtils.resolveThemeColor(inflater.getContext(), R.string.key_primaryTextColor, R.color.primary_text_color);
        int decimalTextColor = ThemeUtils.resolveThemeColor(inflater.getContext(), R.string.key_secondaryTextColor, R.color.secondary_text_color);
        // create items dynamically
        for (int i = 0; i < items.size(); i++) {
            View listItem = inflater.inflate(R.layout.dialog_select_customer_item, container,
                    false);
            // The tag stores the row's index in items, and this fragment is the click listener for
            // every row.
            listItem.setTag(i);
            listItem.setOnClickListener(this);
            TextView customerLabel = listItem.findViewById(R.id.customer);
            ViewGroup amounts = listItem.findViewById(R.id.amounts_container);
            View selectedIcon = listItem.findViewById(R.id.icon_check);
            Customer customer = items.get(i);
            addAmountRows(amounts, customer.getBankRecordId(), mainTextColor, decimalTextColor);
            customerLabel.setText(customer.getNameShort());
            // Only row 0, which is the current customer after loadCustomers, shows the check.
            // INVISIBLE keeps the icon's space so the other rows stay aligned.
            selectedIcon.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
            container.addView(listItem, i);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Items must be reordered before super builds the content, so that row 0 is the current
        // customer.
        loadCustomers();
        return super.createContentView(inflater, container, savedInstanceState);
    }
}
