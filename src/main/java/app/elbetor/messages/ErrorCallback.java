package app.elbetor.messages;

/**
 * Errors come as ErrorMessage; onSuccess is a separate path with no error object.
 */
public interface ErrorCallback {

    void onSuccess();

    /**
     * @param error error information
     */
    void onError(ErrorMessage error);
}
