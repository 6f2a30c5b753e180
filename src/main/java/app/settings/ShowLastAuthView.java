package app.settings;

import com.valritix.mbcphone.screen.model.common.DocumentError;

/**
 * Contract for sending a show-last-auth flag; the listener gets that flag back or a DocumentError.
 */
public interface ShowLastAuthView {

    interface ShowLastAuthListener {
        void onSuccess(boolean show);
        void onError(DocumentError error);
    }

    void showLastAuth(String clientRequestId, boolean show);
}
