/*
 * Offers a static handle method for a list selection listener; the method body performs no action.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

public final class BottomSheetHelper {
    public static void handle(ListBottomSheet.ItemSelectionListener listener) {
    }
}
