package listeners;

import android.os.Bundle;

/**
 * A form whose fields take their values from dictionaries: DictionariesLoadTask tells it when the
 * dictionaries are loaded or failed to load.
 */
public interface FormFieldsSource extends DictionariesLoadListener {

    void onLoadDictionariesDone(Bundle taskParameters);

    void onLoadDictionariesFailed(Bundle taskParameters);
}
