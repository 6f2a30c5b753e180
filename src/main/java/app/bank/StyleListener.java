/*
 * Receives the result of a StyleLoader load: the whole StyleResponse on success, or the document
 * error.
 */
package app.bank;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.bank.StyleResponse;

public interface StyleListener {
    void onLoaded(StyleResponse response);

    void onError(DocumentError error);
}
