package app.interfaces;

import android.os.Bundle;

/**
 * An item of a list field (such as an invoice's goods) was changed in its own form.
 */
public interface ItemChangeListener {

    void onChangeItem(Bundle args);
}
