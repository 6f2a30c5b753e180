package app.listeners;

import android.os.Bundle;

import listeners.ConfirmDialogResultListener;

/**
 * A confirm dialog's listener that may first check what was entered: the dialog reports and closes
 * only when validateInput accepts.
 */
public interface ConfirmDialogListener extends ConfirmDialogResultListener {

    default boolean validateInput(Bundle args) {
        return true;
    }
}
