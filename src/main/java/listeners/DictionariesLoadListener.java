package listeners;

import android.os.Bundle;

/**
 * Told when the dictionaries a form needs are loaded, or failed to load.
 */
public interface DictionariesLoadListener {
    void onLoadDictionariesDone(Bundle params);
    void onLoadDictionariesFailed(Bundle params);
}
