package app.elbetor.messages;

import com.altatro.elbetor.sdk.KeyInfo;

/**
 * Receives all KeyInfo entries in one array rather than one by one.
 */
public interface KeyArrayCallback {

    /**
     * @param keyInfoArray key information array
     */
    void onEntries(KeyInfo[] keyInfoArray);
}
