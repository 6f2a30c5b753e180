package app.elbetor.messages;

import com.altatro.elbetor.sdk.Transaction;

/**
 * Interfaces are implicitly abstract, so the abstract modifier changes nothing here.
 */
public abstract interface ErrorInfoCallback {

    /**
     * @param error error object
     */
    void onError(ErrorMessage error);

    /**
     * @param transaction information
     */
    void onInfo(Transaction transaction);
}
