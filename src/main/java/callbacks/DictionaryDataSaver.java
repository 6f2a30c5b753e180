package callbacks;

import android.os.Bundle;

/**
 * Receives the result of a request worker: the worker's arguments and the loaded data, or the
 * error title and text.
 */
public interface DictionaryDataSaver {

    void onRequestDone(Bundle args, Object result);

    void onRequestFailed(Bundle args, String title, String text);
}
