/*
 * Forwards a customer picked in a list bottom sheet to its CustomerSelector, which stores, shows
 * and reports the choice.
 */
package app.ui2;

import com.valritix.mbcphone.dialogs.bottomsheet.BottomSheetHelper;
import com.valritix.mbcphone.dialogs.bottomsheet.ListBottomSheet;
import com.valritix.mbcphone.structures.Customer;

public final class CustomerPickerListener implements ListBottomSheet.ItemSelectionListener {
    public final CustomerSelector selector;

    public CustomerPickerListener(CustomerSelector customerSelector) {
        selector = customerSelector;
    }

    @Override
    public final void onItemSelected(Object object) {
        // The item is cast to Customer, so the sheet must supply Customer items.
        CustomerSelector.selectCustomer(
                selector,
                (Customer) object
        );
    }

    @Override
    public void onDismiss() {
        BottomSheetHelper.handle(this);
    }
}
