package callbacks;

import android.os.Bundle;

/**
 * The one answer of an alert or progress dialog: the user pressed its button, or it was closed.
 * It gets the dialog's arguments (may be null).
 */
public interface ActionCallback {

    void onAction(Bundle args);
}
