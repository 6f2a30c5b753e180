package app.elbetor.messages;

/**
 * Receives either a single ApiError failure or the array of the key's transaction ids.
 */
public interface KeyListListener {

    /**
     * @param error error object
     */
    void onError(ApiError error);

    /**
     * @param transactionIds ids of the transactions waiting for the user
     */
    void onTransactionIds(String[] transactionIds);
}
