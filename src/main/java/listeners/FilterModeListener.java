package listeners;

import android.os.Bundle;

/**
 * A screen that opens a dictionary as a filter page of its own (the bundle names the dictionary);
 * the chosen item goes to the listener of the field that opened it.
 */
public interface FilterModeListener {

    void launchDictionaryRequest(Bundle args, DictionaryListener listener);
}
