package app.elbetor.messages;

/**
 * Reports an ApiError result, or a cancellation that carries no data.
 */
public interface ScanCallback {

    /**
     * @param error error information
     */
    void onError(ApiError error);

    void onCancel();
}
