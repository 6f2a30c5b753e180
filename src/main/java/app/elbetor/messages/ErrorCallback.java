package app.elbetor.messages;

/**
 * Errors come as ErrorMessage; onCancel is a separate path with no error object.
 */
public interface ErrorCallback {

    void onCancel();

    /**
     * @param error error information
     */
    void onError(ErrorMessage error);
}
