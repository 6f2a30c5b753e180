package listeners;

import android.os.Bundle;

/**
 * A screen that opens a dictionary as a filter page of its own (the bundle names the dictionary).
 */
public interface FilterModeListener {

    void launchDictionaryRequest(Bundle args);
}
