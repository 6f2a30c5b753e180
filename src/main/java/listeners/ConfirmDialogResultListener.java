package listeners;

import android.os.Bundle;

/**
 * The answer to a confirm dialog: its arguments and whether the user confirmed.
 */
public interface ConfirmDialogResultListener {

    void onConfirmDialogResult(Bundle args, boolean confirmed);
}
