/*
 * Receives the outcome of an access check: either a document error or the parsed available-access
 * response.
 */
package app.auth;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.auth.GetAvailableAccessResponse;

public interface AccessCallback {
    void onError(DocumentError error);

    void onAccessAvailable(GetAvailableAccessResponse response);
}
