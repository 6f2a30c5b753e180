package app.listeners;

import android.os.Bundle;

import listeners.ConfirmDialogListener2;

/**
 * A confirm dialog's listener that may first check what was entered: the dialog reports and closes
 * only when validateInput accepts.
 */
public interface ConfirmDialogListener extends ConfirmDialogListener2 {

    default boolean validateInput(Bundle args) {
        return true;
    }
}
