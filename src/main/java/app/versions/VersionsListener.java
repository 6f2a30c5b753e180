/*
 * Receives what VersionsLoader.load yields: the version list, or the server's error.
 */
package app.versions;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.init.VersionsResponse;

import java.util.List;

public interface VersionsListener {
    void onLoaded(List<VersionsResponse.Version> list);

    void onError(DocumentError error);
}
