package app.elbetor.messages;

import com.altatro.elbetor.sdk.Transaction;

/**
 * Delivers an ApiError result and, through onInfo, Transaction details.
 */
public interface KeyResultCallback {

    /**
     * @param error error object
     */
    void onError(ApiError error);


    /**
     * @param transaction information
     */
    void onInfo(Transaction transaction);
}
