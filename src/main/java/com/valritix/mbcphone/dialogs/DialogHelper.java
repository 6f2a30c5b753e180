/*
 * Offers one static method that takes an integer-item actions listener; its body is empty.
 */
package com.valritix.mbcphone.dialogs;

public final class DialogHelper {

    public static void attachListener(final ActionsDialog.ActionsDialogListener<Integer> contextMenuAdapter) {
    }


}
