package listeners;

import android.view.View;

/**
 * Field logic that also hears when a field loses focus (to check or complete what was typed).
 */
public interface DictionaryClosedListener extends FieldsListener {

    void onLostFocus(View view);
}
