package app.elbetor.messages;

/**
 * Reports an ApiError failure, or a success that carries no data.
 */
public interface ScanCallback {

    /**
     * @param error error information
     */
    void onError(ApiError error);

    void onSuccess();
}
